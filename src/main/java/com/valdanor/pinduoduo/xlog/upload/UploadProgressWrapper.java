/*
 * Collects per-file outcomes and progress for one upload request and reports the merged result to
 * that request's callback. Each onResult decrements pendingCount, and the call that brings it to 0
 * flushes both message maps. onLimit flushes immediately instead.
 */
package com.valdanor.pinduoduo.xlog.upload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.xlog.XlogUpload;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class UploadProgressWrapper {

    public final JsResponder listener;

    /**
     * Starts at 0, so it must be raised to the number of expected results before any arrive. For
     * example, set it to 3 for three files, and the third onResult flushes.
     */
    public final AtomicInteger pendingCount = new AtomicInteger();
    public final ConcurrentHashMap<String, String> limitMessages = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, String> resultMessages = new ConcurrentHashMap<>();

    public final ConcurrentHashMap<String, Long> lastProgress;


    /**
     * The bytes of all the request's files.
     */
    public final AtomicLong currentSize = new AtomicLong(0L);
    /**
     * Holds bytes uploaded so far, summed from per-file deltas. currentSize is what gets reported
     * as the overall total.
     */
    public final AtomicLong totalSize = new AtomicLong(0L);

    public UploadProgressWrapper(@NonNull JsResponder listener) {
        this.listener = listener;
        lastProgress = new ConcurrentHashMap<>();
        Objects.requireNonNull(listener);
    }

    public void onResult(@NonNull final String key, boolean success, @Nullable final String msg, boolean end) {
        if (success) {
            // A success must carry a non-null message, because ConcurrentHashMap rejects null
            // values. Failures store "" instead.
            resultMessages.put(key, msg);
        } else {
            limitMessages.put(key, msg != null ? msg : "");
        }

        Objects.requireNonNull(listener);
        int remaining = pendingCount.decrementAndGet();
        Objects.requireNonNull(listener);
        if (remaining == 0) {
            // Reports success if any file succeeded. For example, two failures and one success
            // flush as success with all three messages.
            flushMessages(resultMessages.size() > 0, resultMessages, limitMessages);
        }
    }

    public void onLimit(@NonNull String scene, @NonNull String msg) {
        Objects.requireNonNull(listener);
        Map<String, String> limitMessages = new HashMap<>();
        limitMessages.put(scene, msg);
        Logger.i("XlogUploadProgressListenerWrapper", "onLimit:scene:" + scene + " msg:" + msg);
        // Reports failure with a fresh map holding only this scene, and leaves pendingCount
        // unchanged.
        flushMessages(false, resultMessages, limitMessages);
    }

    public void flushMessages(boolean success, @NonNull Map<String, String> resultMessages, @NonNull Map<String, String> limitMessages) {
        UploadContext uploadContext = XlogUpload.uploadStrategy;
        XlogUpload.Scenes scene = listener.scene;
        // Nothing is reported when the request has no callback.
        if (listener.callback != null) {
            listener.callback.onFinish(success, resultMessages, limitMessages);
        }
    }
}
