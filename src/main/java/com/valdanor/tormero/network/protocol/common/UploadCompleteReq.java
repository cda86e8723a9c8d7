/*
 * Request with one value, written as JSON under the key upload_sign; UploadInitReq and
 * UploadPartReq use that same key.
 */
package com.valdanor.tormero.network.protocol.common;

import com.google.gson.annotations.SerializedName;

public class UploadCompleteReq {

    @SerializedName("upload_sign")
    private String uploadSign;

    public String getUploadSign() {
        return uploadSign;
    }

    public UploadCompleteReq setUploadSign(String uploadSign) {
        this.uploadSign = uploadSign;
        return this;
    }

    public boolean hasUploadSign() {
        return uploadSign != null;
    }

    @Override
    public String toString() {
        // The printed label is UploadCompleteRequest rather than the class name, so logs show that
        // text.
        return new StringBuilder("UploadCompleteRequest({")
                .append("uploadSign:").append(uploadSign).append(", ")
                .append("})").toString();
    }
}
