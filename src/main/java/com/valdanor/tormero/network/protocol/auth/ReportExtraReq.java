/*
 * Request carrying a single string, encryptInfo, which this class stores and returns as given;
 * toString shows it in single quotes.
 */
package com.valdanor.tormero.network.protocol.auth;

public class ReportExtraReq {
    private String encryptInfo;

    public String getEncryptInfo() {
        return encryptInfo;
    }

    public void setEncryptInfo(String encryptInfo) {
        this.encryptInfo = encryptInfo;
    }

    @Override
    public String toString() {
        return "ReportExtraReq{" +
                "encryptInfo='" + encryptInfo + '\'' +
                '}';
    }
}
