package com.valdanor.pinduoduo.galerie.upload.api;

import androidx.annotation.NonNull;

/**
 * Keys an upload is signed with; each getter is annotated as never returning null.
 */
public interface UploadCredential {
    @NonNull
    String getAccessKey();

    @NonNull
    String getSecurityToken();

    @NonNull
    String getSecretKey();
}
