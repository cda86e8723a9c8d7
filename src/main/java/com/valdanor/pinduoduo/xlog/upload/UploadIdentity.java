/*
 * Supplies a non-null key and a non-null secret.
 */
package com.valdanor.pinduoduo.xlog.upload;

import androidx.annotation.NonNull;

public interface UploadIdentity {
    @NonNull
    String getKey();

    @NonNull
    String getSecret();
}
