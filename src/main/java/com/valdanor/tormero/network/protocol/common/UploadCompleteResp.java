/*
 * Reply holding a download_url string plus an error code and message, read from JSON by Gson. The
 * error fields accept either camelCase or snake_case keys, while the URL is read only from
 * download_url. Each value has a has-method to tell a missing key from a default, and setters
 * return this.
 */
package com.valdanor.tormero.network.protocol.common;

import com.google.gson.annotations.SerializedName;

public class UploadCompleteResp {

    @SerializedName("download_url")
    private String downloadUrl;

    @SerializedName(value = "errorCode", alternate = { "error_code" })
    private Integer errorCode;

    @SerializedName(value = "errorMsg", alternate = { "error_msg" })
    private String errorMsg;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public UploadCompleteResp setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public boolean hasDownloadUrl() {
        return downloadUrl != null;
    }

    /**
     * An absent code gives 0, the same as an explicit 0; use hasErrorCode to tell them apart.
     */
    public int getErrorCode() {
        return errorCode != null ? errorCode : 0;
    }

    public UploadCompleteResp setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public boolean hasErrorCode() {
        return errorCode != null;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public UploadCompleteResp setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return this;
    }

    public boolean hasErrorMsg() {
        return errorMsg != null;
    }

    @Override
    public String toString() {
        // Printed under the label UploadCompleteResponse, with the URL last.
        return new StringBuilder("UploadCompleteResponse({")
                .append("errorCode:").append(errorCode).append(", ")
                .append("errorMsg:").append(errorMsg).append(", ")
                .append("downloadUrl:").append(downloadUrl).append(", ")
                .append("})").toString();
    }
}
