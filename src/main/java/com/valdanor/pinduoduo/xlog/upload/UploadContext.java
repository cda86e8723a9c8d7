package com.valdanor.pinduoduo.xlog.upload;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Gives the uploader the time, app state and identifiers; apart from getProcessName, any value may
 * be null.
 */
public interface UploadContext {

    /**
     * Return current time in milliseconds.
     * @return time in ms.
     */
    long currentTimeMillis();

    /**
     * Is the app in foreground.
     * @return is app in foreground.
     */
    boolean isForeground();

    /**
     * @return The current user id.
     */
    @Nullable
    String getUserId();

    /**
     * @return current session id.
     */
    @Nullable
    String getSessionId();

    /**
     * @return device id.
     */
    @Nullable
    String getDeviceId();

    /**
     * May return null when there is no token.
     */
    @Nullable
    Pair<String, String> getToken();

    /**
     * Normalizes a process name.
     * @param processName origin process name.
     * @return normalized process name.
     */
    @NonNull
    String getProcessName(@NonNull String processName);

    /**
     * Default implementation.
     */
    UploadContext DEFAULT = new UploadContext() {
        @Override
        public long currentTimeMillis() {
            return System.currentTimeMillis();
        }

        @Override
        public boolean isForeground() {
            return false;
        }

        @Nullable
        @Override
        public String getUserId() {
            return null;
        }

        @Nullable
        @Override
        public String getSessionId() {
            return null;
        }

        @Nullable
        @Override
        public String getDeviceId() {
            return null;
        }

        @Override
        public Pair<String, String> getToken() {
            return null;
        }

        @NonNull
        @Override
        public String getProcessName(@NonNull String processName) {
            return ProcessNames.normalizeProcessName(this, processName);
        }
    };
}
