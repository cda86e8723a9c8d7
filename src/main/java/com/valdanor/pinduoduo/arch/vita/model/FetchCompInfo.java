/*
 * Carries the options for one internal fetch request: immediacy, priority, start time,
 * background-download permission, one primary business type and a set of further business types.
 * The constructor stores every value as given. Only setDownloadImmediately ties two fields
 * together, by pulling the priority into a band, so the order of setDownloadPriority and
 * setDownloadImmediately calls decides the final priority.
 */
package com.valdanor.pinduoduo.arch.vita.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * 框架内部FetchComp请求信息抽象
 *
 */
public class FetchCompInfo implements Serializable {
    // 是否立即更新
    private boolean mDownloadImmediately;
    // 指定下载优先级
    private int mDownloadPriority;
    /**
     * Set only by the constructor; there is no setter.
     */
    private long mStartTime;
    // 业务方标识
    private Set<String> mBizTypes = new HashSet<>();
    // 业务标识
    private String mBizType;
    // 业务请求拉取，是否允许后台下载
    private boolean mAllowBackgroundDownload;

    /**
     * Applies no priority clamp, so (downloadImmediately true, priority 3) keeps priority 3 until
     * setDownloadImmediately is called.
     */
    public FetchCompInfo(String bizType, boolean downloadImmediately, long startTime, boolean reqAllowBackgroundDownload, int downloadPriority) {
        this.mBizType = bizType;
        this.mDownloadImmediately = downloadImmediately;
        this.mStartTime = startTime;
        this.mAllowBackgroundDownload = reqAllowBackgroundDownload;
        this.mDownloadPriority = downloadPriority;
    }

    public void addBizType(String bizType) {
        mBizTypes.add(bizType);
    }

    public String getBizType() {
        return mBizType;
    }

    /**
     * Returns the live set, so anything a caller adds to it changes this object.
     */
    public Set<String> getBizTypes() {
        return mBizTypes;
    }

    public int getDownloadPriority() {
        return mDownloadPriority;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public boolean isAllowBackgroundDownload() {
        return mAllowBackgroundDownload;
    }

    public boolean isDownloadImmediately() {
        return mDownloadImmediately;
    }

    public void setAllowBackgroundDownload(boolean allowBackgroundDownload) {
        this.mAllowBackgroundDownload = allowBackgroundDownload;
    }

    public void setBizType(String bizType) {
        this.mBizType = bizType;
    }

    public void setDownloadImmediately(boolean downloadImmediately) {
        this.mDownloadImmediately = downloadImmediately;
        // Immediate raises the priority to at least 8: 5 becomes 8, and 10 stays 10. Not immediate
        // caps it at 2: 5 becomes 2, and 1 stays 1.
        if (this.mDownloadImmediately && mDownloadPriority < 8) {
            mDownloadPriority = 8;
        } else if (!this.mDownloadImmediately && mDownloadPriority > 2) {
            mDownloadPriority = 2;
        }
    }

    /**
     * Stores the raw value; a later setDownloadImmediately call can move it again.
     */
    public void setDownloadPriority(int downloadPriority) {
        this.mDownloadPriority = downloadPriority;
    }

    @Override
    public String toString() {
        return "FetchCompInfo{" +
                "mDownloadImmediately=" + mDownloadImmediately +
                ", mDownloadPriority=" + mDownloadPriority +
                ", mStartTime=" + mStartTime +
                ", mBizTypes=" + mBizTypes +
                ", mBizType='" + mBizType + '\'' +
                ", mAllowBackgroundDownload=" + mAllowBackgroundDownload +
                '}';
    }
}
