/*
 * Gson-mapped holder of two nullable lists: strings under key "502" and longs under key "400".
 */
package com.valdanor.pinduoduo.pmm.utils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class PMMTransferConfig {
    @Nullable
    @SerializedName("502")
    public List<String> errorReportList;
    @Nullable
    @SerializedName("400")
    public List<Long> customReportList;
}
