package com.valdanor.pinduoduo.upload.call;

/**
 * Handle for one upload; cancel stops it.
 */
public interface UploadCall<Response> {

    void cancel();

    interface Factory<Request, Response> {

    }
}
