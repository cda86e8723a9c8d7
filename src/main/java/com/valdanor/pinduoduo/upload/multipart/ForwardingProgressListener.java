/*
 * Saves each reported byte count in lastProgress, then forwards the event to the optional
 * delegate, so the latest count stays readable even when no delegate is set.
 */
package com.valdanor.pinduoduo.upload.multipart;

import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.upload.call.ProgressListener;

public class ForwardingProgressListener implements ProgressListener {

    @Nullable
    public final ProgressListener delegate;

    public long lastProgress;

    public ForwardingProgressListener(@Nullable ProgressListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onProgress(long uploadedSize, long totallength) {
        lastProgress = uploadedSize;
        if (delegate != null) {
            delegate.onProgress(uploadedSize, totallength);
        }
    }

}
