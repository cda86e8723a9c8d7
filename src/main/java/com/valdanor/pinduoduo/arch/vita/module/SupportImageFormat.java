package com.valdanor.pinduoduo.arch.vita.module;

/**
 * Image formats the device decodes, sent to the server as a bit set: 1 webp, 2 heif, 4 avif.
 */
public class SupportImageFormat {

    private final int supportFormatsFlag;

    public SupportImageFormat(boolean webp, boolean heif, boolean avif) {
        // Example: webp and avif only gives 1 | 4 = 5.
        supportFormatsFlag = (webp ? 1 : 0) | (heif ? 2 : 0) | (avif ? 4 : 0);
    }

    public int getSupportFormatsFlag() {
        return supportFormatsFlag;
    }
}
