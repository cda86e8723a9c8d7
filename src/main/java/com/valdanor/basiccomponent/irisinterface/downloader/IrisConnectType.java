package com.valdanor.basiccomponent.irisinterface.downloader;

/**
 * How a download connects: straight through OkHttp, or through the CDN strategy.
 */
public enum IrisConnectType {
    OKHTTP(0),
    CDN(1);

    /**
     * The stable int used instead of the ordinal, so reordering the constants does not change it.
     */
    public final int value;

    IrisConnectType(int value) {
        this.value = value;
    }
}
