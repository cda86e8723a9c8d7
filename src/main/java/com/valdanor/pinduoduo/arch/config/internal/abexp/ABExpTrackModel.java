/*
 * A serializable record of four strings that Gson fills from the JSON keys page_sn, page_el_sn, op
 * and sub_op, read and written through plain getters and setters.
 */
package com.valdanor.pinduoduo.arch.config.internal.abexp;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ABExpTrackModel implements Serializable {
    @SuppressWarnings("all")
    @SerializedName("page_sn")
    private String pageSn;

    @SuppressWarnings("all")
    @SerializedName("page_el_sn")
    private String pageElSn;

    @SuppressWarnings("all")
    @SerializedName("op")
    private String op;

    @SuppressWarnings("all")
    @SerializedName("sub_op")
    private String subOp;

    /**
     * Getters return null when the matching key was absent from the parsed JSON, because the
     * setters are the only other place these fields are assigned.
     */
    public String getOp() {
        return op;
    }

    public String getPageElSn() {
        return pageElSn;
    }

    public String getPageSn() {
        return pageSn;
    }

    public String getSubOp() {
        return subOp;
    }

    public void setOp(@NonNull String op) {
        this.op = op;
    }

    public void setPageElSn(@NonNull String pageElSn) {
        this.pageElSn = pageElSn;
    }

    public void setPageSn(@NonNull String pageSn) {
        this.pageSn = pageSn;
    }

    public void setSubOp(@NonNull String subOp) {
        this.subOp = subOp;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so a missing field prints as 'null' rather than
        // as an empty string.
        return "ABExpTrackModel{"
                + "pageSn='" + pageSn + '\''
                + ", pageElSn='" + pageElSn + '\''
                + ", op='" + op + '\''
                + ", subOp='" + subOp + '\''
                + '}';
    }
}
