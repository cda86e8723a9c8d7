/*
 * Receives progress, error and completion callbacks for a SyncUploadReq. Each callback is given
 * the request. onError also gets a state code, a message and a nullable file URL.
 */
package com.valdanor.pinduoduo.galerie.upload.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.upload.entity.SyncUploadReq;

public interface UploadStateListener {
    void onProgress(long uploaded, long total, @NonNull SyncUploadReq request);

    void onError(int state, @NonNull String errorMessage, @NonNull SyncUploadReq request, @Nullable String fileUrl);

    void onComplete(@NonNull SyncUploadReq request);
}
