/*
 * Receives progress, error and completion callbacks for a SimpleUploadReq, each given the request.
 * onError also receives a state code, a message and a nullable ImageUploadResponse, which replaces
 * the file URL of the sync listener.
 */
package com.valdanor.pinduoduo.galerie.upload.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.upload.entity.ImageUploadResponse;
import com.valdanor.pinduoduo.upload.entity.SimpleUploadReq;

public interface UploadStatusListener {
    void onProgress(long uploaded, long total, @NonNull SimpleUploadReq request);

    void onError(int state, @NonNull String errorMessage, @NonNull SimpleUploadReq request, @Nullable ImageUploadResponse responseBean);

    void onComplete(@NonNull SimpleUploadReq request);
}
