package com.valdanor.basiccomponent.irisinterface.downloader;

/**
 * What a caller hears of its download: progress in bytes, then the result.
 */
public interface DownloadCallback<T> {

    /**
     * Byte counts are longs, so files past 2 GB fit.
     */
    void onProgress(long currentBytes, long totalBytes);

    void onCompleted(T result);
}
