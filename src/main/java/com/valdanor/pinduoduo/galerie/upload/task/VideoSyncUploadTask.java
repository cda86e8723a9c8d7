/*
 * Uploads a video in one blocking call and picks one of three paths. A direct request goes
 * straight to uploadBody without a signature. Otherwise a signature is obtained first, then
 * uploadType 1 goes to uploadInit and any other value to uploadFile.
 */
package com.valdanor.pinduoduo.galerie.upload.task;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.common.upload.constants.UploadFileConstant;
import com.valdanor.pinduoduo.upload.entity.UploadErrorEntity;
import com.valdanor.pinduoduo.upload.entity.SyncUploadReq;

public class VideoSyncUploadTask extends BaseUploadTask {

    private VideoSyncUploadTask() {

        super();
        this.taskType = UploadFileConstant.UploadTaskType.VIDEO_UPLOAD;
    }
    @NonNull
    public Pair<String, UploadErrorEntity> upload(@NonNull SyncUploadReq originUploadReq) {
        // Direct requests skip signing and go straight to the body upload.
        if(originUploadReq.isDirect) {
            Logger.i("Galerie.Upload.UploadVideoTask", "use break point, just upload body");
            return uploadBody(originUploadReq);
        }
        Pair<String, UploadErrorEntity> token;
        token = getSignature(originUploadReq);
        if (!TextUtils.isEmpty(token.first)) {
            originUploadReq.businessName = token.first;
            // Only the value 1 selects uploadInit; every other uploadType, including 0, goes to
            // uploadFile.
            if (originUploadReq.uploadType == 1) {
                return uploadInit(originUploadReq);
            } else {
                return uploadFile(originUploadReq);
            }
        } else {
            return new Pair<>(null, token.second);
        }
    }

    public static class InstanceHolder {

        public static final VideoSyncUploadTask INSTANCE = new VideoSyncUploadTask();
    }
}
