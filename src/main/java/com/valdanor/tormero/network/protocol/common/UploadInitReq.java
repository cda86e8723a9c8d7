/*
 * Request of four values that Gson writes as JSON under snake_case keys. The three String fields
 * start null and have has-methods. cdnSign is a primitive boolean that starts false and is always
 * written. Setters return this, so a request can be built in one chained expression.
 */
package com.valdanor.tormero.network.protocol.common;

import com.google.gson.annotations.SerializedName;

public class UploadInitReq {

    @SerializedName("content_type")
    private String contentType;

    @SerializedName("file_name")
    private String fileName;

    /**
     * Primitive boolean, so it is written as false when never set and has no has-method.
     */
    @SerializedName("cdn_sign")
    private boolean cdnSign;

    @SerializedName("upload_sign")
    private String uploadSign;

    public String getContentType() {
        return contentType;
    }

    public UploadInitReq setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public boolean hasContentType() {
        return contentType != null;
    }

    public String getFileName() {
        return fileName;
    }

    public UploadInitReq setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public boolean hasFileName() {
        return fileName != null;
    }

    public boolean isCdnSign() {
        return cdnSign;
    }

    public UploadInitReq setCdnSign(boolean cdnSign) {
        this.cdnSign = cdnSign;
        return this;
    }

    public String getUploadSign() {
        return uploadSign;
    }

    public UploadInitReq setUploadSign(String uploadSign) {
        this.uploadSign = uploadSign;
        return this;
    }

    public boolean hasUploadSign() {
        return uploadSign != null;
    }

    @Override
    public String toString() {
        // Quotes the String fields, so an unset one prints as 'null'. With only fileName "a.log"
        // set, this gives UploadInitReq{uploadSign='null', fileName='a.log', contentType='null',
        // cdnSign=false}.
        return "UploadInitReq{" +
                "uploadSign='" + uploadSign + '\'' +
                ", fileName='" + fileName + '\'' +
                ", contentType='" + contentType + '\'' +
                ", cdnSign=" + cdnSign +
                '}';
    }
}
