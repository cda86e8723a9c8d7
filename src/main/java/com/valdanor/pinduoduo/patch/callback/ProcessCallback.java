/*
 * Callback with two hooks, each passed a long duration: one for decompression, one for decryption.
 */
package com.valdanor.pinduoduo.patch.callback;

public interface ProcessCallback {
    void onDecompress(long cpuTimeMs);

    void onDecrypt(long ms);
}
