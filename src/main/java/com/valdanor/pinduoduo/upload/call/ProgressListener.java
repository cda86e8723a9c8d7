/*
 * Receives bytes sent so far and total length; ProgressOutputStream reports -1, -1 when the total
 * is unknown.
 */
package com.valdanor.pinduoduo.upload.call;

public interface ProgressListener {

    void onProgress(long uploadedSize, long totallength);
}
