package com.valdanor.pinduoduo.upload.call;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import okhttp3.Dns;

/**
 * Handle for one upload; cancel stops it.
 */
public interface UploadCall<Response> {

    /**
     * Sends the request on the calling thread and returns its outcome; a failure is described by
     * the response rather than thrown.
     */
    @NonNull
    Response upload(@Nullable ProgressListener listener);

    void cancel();

    interface Factory<Request, Response> {

        /**
         * @param params optional settings for the call, e.g. "speedLimit" in KB/s
         */
        @NonNull
        UploadCall<Response> newCall(@NonNull Request request, @Nullable Dns dns, @Nullable Map<String, String> params);
    }
}
