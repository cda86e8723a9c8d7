package com.valdanor.pinduoduo.galerie.upload.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.common.upload.constants.UploadFileConstant;

import okhttp3.n_2;

/**
 * Per-upload settings that callers supply to the uploader.
 */
public interface UploadOptions {
    String getUploadUrl();

    String getBasePath();

    String getBucket();

    String getTokenPath();

    String getTokenTag();

    UploadFileConstant.UploadPathEnvironment getEnvironment();

    boolean isParallelEnabled();

    boolean isExifCheckEnabled();

    /**
     * Marked non-null, so implementations must always return a credential.
     */
    @NonNull
    UploadCredential getCredential();

    UploadSession getSession();

    int getRetryCount();

    /**
     * May return null.
     */
    @Nullable
    n_2 getDns();
}
