/*
 * Reports an upload's outcome: success, or failure with a code and message.
 */
package com.valdanor.pinduoduo.crash.callback;

public interface UploadCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
