/*
 * Reply with an error code and message plus uploaded_part_num_list, a list of integers, read from
 * JSON by Gson. The error fields accept camelCase or snake_case keys, and the list is read only
 * from uploaded_part_num_list. Each value has a has-method so an absent key can be told from a
 * default, and setters return this.
 */
package com.valdanor.tormero.network.protocol.common;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UploadPartResp {

    @SerializedName(value = "errorCode", alternate = { "error_code" })
    private Integer errorCode;

    @SerializedName(value = "errorMsg", alternate = { "error_msg" })
    private String errorMsg;

    @SerializedName("uploaded_part_num_list")
    private List<Integer> uploadedPartNumList;

    public int getErrorCode() {
        return errorCode != null ? errorCode : 0;
    }

    public UploadPartResp setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public boolean hasErrorCode() {
        return errorCode != null;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public UploadPartResp setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return this;
    }

    public boolean hasErrorMsg() {
        return errorMsg != null;
    }

    /**
     * Returns the list as stored: null when the key was absent, and empty when the JSON held [].
     */
    public List<Integer> getUploadedPartNumList() {
        return uploadedPartNumList;
    }

    public UploadPartResp setUploadedPartNumList(List<Integer> uploadedPartNumList) {
        this.uploadedPartNumList = uploadedPartNumList;
        return this;
    }

    public boolean hasUploadedPartNumList() {
        return uploadedPartNumList != null;
    }

    @Override
    public String toString() {
        // With list [1, 2] and no error, this prints UploadPartResponse({errorCode:null,
        // errorMsg:null, uploadedPartNumList:[1, 2], }).
        return new StringBuilder("UploadPartResponse({")
                .append("errorCode:").append(errorCode).append(", ")
                .append("errorMsg:").append(errorMsg).append(", ")
                .append("uploadedPartNumList:").append(uploadedPartNumList).append(", ")
                .append("})").toString();
    }
}
