/*
 * Static holder for settings shared by the log uploader: the upload strategy, identity, retry
 * limit, process tag, file directory, app version and an initialized flag. newUpload only starts a
 * request builder. The UploadInitializer constructor overwrites retryLimit and hostConfig with its
 * arguments and registers a NetworkChangeListener bound to itself with CollectSkipList. Scenes
 * gives each upload scenario a fixed integer code.
 */
package com.valdanor.pinduoduo.xlog;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.xlog.upload.JsResponder;
import com.valdanor.pinduoduo.xlog.upload.NetworkChangeListener;
import com.valdanor.pinduoduo.xlog.upload.UploadContext;
import com.valdanor.pinduoduo.xlog.upload.UploadIdentity;

import network.util.CollectSkipList;

import java.lang.ref.WeakReference;

public class XlogUpload {

    /**
     * Shared strategy; it is read by UploadInitializer and by the command listener but not
     * reassigned here.
     */
    public static UploadContext uploadStrategy = UploadContext.DEFAULT;
    @NonNull
    public static UploadIdentity hostConfig = new UploadIdentity() {
        @Override
        public @NonNull
        String getKey() {
            return "log.shop.example";
        }

        @Override
        public @NonNull
        String getSecret() {
            return "apm-a.shop.example";
        }
    };
    public static boolean uploading = false;
    /**
     * Default of 3, overwritten by whatever UploadInitializer receives.
     */
    public static int retryLimit = 3;
    public static String processTag = "unknown";
    public static String extraInfo = "";
    /**
     * Where Mars writes the log files; set when logging starts.
     */
    @Nullable
    public static String fileDir;
    @Nullable
    public static String appVersion;
    /**
     * Set once the uploader is set up; until then upload requests are kept for a retry.
     */
    public static volatile boolean initialized = false;

    /**
     * Starts building a request to upload log files, which XlogUploadManager.upload sends.
     */
    @NonNull
    public static JsResponder.Builder newUpload(@NonNull String tag) {
        return new JsResponder.Builder(tag);
    }

    public enum Scenes {
        /**
         * The codes are given explicitly, so reordering the constants does not change value,
         * though it would change ordinal().
         */
        COMMON(0), FEEDBACK(1), CUSTOMER_SERVICE(2), ACTIVE_PULL(3), NETWORK_DIAGNOSIS(4), HTQ_UPLOAD(5), AFTER_CRASH(6);
        public final int value;

        Scenes(int value) {
            this.value = value;
        }
    }

    public static final class UploadInitializer {
        /**
         * All work happens as side effects of construction; building a second initializer
         * overwrites the globals again with its own arguments.
         */
        public UploadInitializer(@Nullable Context context,
                                 int retryLimit,
                                 @NonNull UploadIdentity hostConfig) {
            new WeakReference<>(context);
            UploadContext strategy = XlogUpload.uploadStrategy;
            XlogUpload.retryLimit = retryLimit;
            XlogUpload.hostConfig = hostConfig;
            // The listener is given this initializer, so it stays reachable from CollectSkipList
            // after construction.
            CollectSkipList.registerListener(new NetworkChangeListener(this));
        }
    }
}
