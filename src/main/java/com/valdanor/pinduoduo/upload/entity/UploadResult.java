/*
 * A plain holder for a result code, a message and an optional JSON body.
 */
package com.valdanor.pinduoduo.upload.entity;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class UploadResult {
    public int resultCode;
    public String resultMessage;
    @Nullable
    public JSONObject resultBody;
}
