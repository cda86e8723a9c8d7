/*
 * Picks how one synchronous file request is sent. A request marked direct goes straight to a
 * body-only upload with no signature. Otherwise a signature is fetched unless the request is
 * flagged chunked. Then uploadType 1 starts a sliced upload with an init step, and any other type
 * uploads the whole file. One shared instance comes from InstanceHolder.
 */
package com.valdanor.pinduoduo.galerie.upload.task;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.common.upload.constants.UploadFileConstant;
import com.valdanor.pinduoduo.upload.entity.SyncUploadReq;
import com.valdanor.pinduoduo.upload.entity.UploadErrorEntity;

public class FileSyncUploadTask extends BaseUploadTask {

    private FileSyncUploadTask() {
        taskType = UploadFileConstant.UploadTaskType.FILE_UPLOAD;
    }

    @NonNull
    public Pair<String, UploadErrorEntity> selectUploadPair(@NonNull SyncUploadReq request) {
        if (request.isDirect) {
            Logger.i("Galerie.Upload.UploadFileTask", "use break point, just upload body");
            return uploadBody(request);
        }
        if (!request.isChunkedUpload) {
            Pair<String, UploadErrorEntity> signaturePair = getSignature(request);
            if (TextUtils.isEmpty(signaturePair.first)) {
                return new Pair<>(null, signaturePair.second);
            }
            // The fetched signature is stored in businessName. SyncUploader calls this method
            // again on each retry, so a non-chunked request fetches a new signature on every
            // attempt.
            request.businessName = signaturePair.first;
        }
        // uploadType 1 表示分片上传
        if (request.uploadType == 1) {
            return uploadInit(request);
        } else {
            return uploadFile(request);
        }
    }

    public static class InstanceHolder {
        public static final FileSyncUploadTask INSTANCE = new FileSyncUploadTask();
    }
}
