/*
 * Request whose partNum1, totalPartNum and uploadSign go into the JSON under snake_case keys. A
 * File and an arbitrary tag ride along on the object without being serialized. The number fields
 * unbox to 0 when unset, and their has-methods tell that apart from a real 0.
 */
package com.valdanor.tormero.network.protocol.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;

public class UploadPartReq {

    @Expose(deserialize = false, serialize = false)
    private transient File file;

    /**
     * Kept out of JSON the same way; getTag and setTag let a caller attach any object to this
     * request.
     */
    @Expose(deserialize = false, serialize = false)
    private transient Object internalTag;

    @SerializedName("part_num1")
    private Integer partNum1;

    @SerializedName("total_part_num")
    private Integer totalPartNum;

    @SerializedName("upload_sign")
    private String uploadSign;

    public File getFile() {
        return file;
    }

    /**
     * Unlike the JSON-field setters, this and setTag return nothing, so they cannot be chained.
     */
    public void setFile(File file) {
        this.file = file;
    }

    public Object getTag() {
        return internalTag;
    }

    public void setTag(Object tag) {
        this.internalTag = tag;
    }

    public int getPartNum1() {
        return partNum1 != null ? partNum1 : 0;
    }

    public UploadPartReq setPartNum1(Integer partNum1) {
        this.partNum1 = partNum1;
        return this;
    }

    public boolean hasPartNum1() {
        return partNum1 != null;
    }

    public int getTotalPartNum() {
        return totalPartNum != null ? totalPartNum : 0;
    }

    public UploadPartReq setTotalPartNum(Integer totalPartNum) {
        this.totalPartNum = totalPartNum;
        return this;
    }

    public boolean hasTotalPartNum() {
        return totalPartNum != null;
    }

    public String getUploadSign() {
        return uploadSign;
    }

    public UploadPartReq setUploadSign(String uploadSign) {
        this.uploadSign = uploadSign;
        return this;
    }

    public boolean hasUploadSign() {
        return uploadSign != null;
    }

    @Override
    public String toString() {
        return new StringBuilder("UploadPartRequest({")
                .append("uploadSign:").append(uploadSign).append(", ")
                .append("totalPartNum:").append(totalPartNum).append(", ")
                .append("partNum1:").append(partNum1).append(", ")
                .append("})").toString();
    }

}
