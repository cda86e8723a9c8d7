package com.valdanor.pinduoduo.galerie.upload.api;

import androidx.annotation.NonNull;

/**
 * Host names an upload uses; each getter is annotated as never returning null.
 */
public interface UploadCredential {
    @NonNull
    String getApiHost();

    @NonNull
    String getSignatureHost();

    @NonNull
    String getUploadHost();
}
