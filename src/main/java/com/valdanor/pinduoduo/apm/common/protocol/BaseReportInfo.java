/*
 * Gson model of a report envelope; @Keep and @SerializedName keep the JSON keys fixed, and
 * platform starts as ANDROID.
 */
package com.valdanor.pinduoduo.apm.common.protocol;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class BaseReportInfo {
    @SerializedName("traceId")
    private String traceId;
    @SerializedName("platform")
    private String platform = "ANDROID";
    @SerializedName("msgType")
    private String msgType;
    @SerializedName("msg")
    private String msg;
    @SerializedName("payload")
    private String payload;
}
