/*
 * Holds settings shared by all domains: whether requests are signed (on by default), a 30-second
 * timeout, and a disk cache limit of 10000. Unlike EventDomainConfig it is not Parcelable, and
 * timeoutInterval has no accessor.
 */
package com.valdanor.pinduoduo.event.config;

import androidx.annotation.Keep;

@Keep
public class EventGeneralConfig {

    private boolean signatureEnabled = true;   // 是否为请求生成签名
    private int timeoutInterval = 30 * 1000;   // 超时时间（毫秒）
    private int diskCacheLimit = 10000;        // 磁盘缓存的最大数量
    public int getDiskCacheLimit() {
        return diskCacheLimit;
    }


    public boolean isSignatureEnabled() {
        return signatureEnabled;
    }

    public void setDiskCacheLimit(int diskCacheLimit) {
        this.diskCacheLimit = diskCacheLimit;
    }

    public void setSignatureEnabled(boolean signatureEnabled) {
        this.signatureEnabled = signatureEnabled;
    }


    @Override
    public String toString() {
        return "EventGeneralConfig{" +
                "signatureEnabled=" + signatureEnabled +
                ", timeoutInterval=" + timeoutInterval +
                ", diskCacheLimit=" + diskCacheLimit +
                '}';
    }
}
