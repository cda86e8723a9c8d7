/*
 * Lazily creates one shared holder for upload-limit state. It holds a preferences store, which may
 * be null, plus static window start, window end and count fields. Those fields start at 0 and are
 * shared across the process.
 */
package com.valdanor.pinduoduo.xlog.upload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import prefs.PrefsManager;
import prefs.PrefsProvider.Prefs;

public class UploadLimiter {

    @Nullable
    public final Prefs limitKv;

    public static long windowStart = 0;
    public static long windowEnd = 0;
    public static int count = 0;

    public static UploadLimiter instance;

    public UploadLimiter() {
        this.limitKv = PrefsManager.getInstance().getPrefs("MMKV_MODULE_FOR_UPLOAD_LIMIT", false);
    }

    @NonNull
    public static UploadLimiter getInstance() {
        // Double-checked creation, so only the first caller builds the store while holding the
        // class lock.
        if (instance == null) {
            synchronized (UploadLimiter.class) {
                if (instance == null) {
                    instance = new UploadLimiter();
                }
            }
        }
        return instance;
    }
}
