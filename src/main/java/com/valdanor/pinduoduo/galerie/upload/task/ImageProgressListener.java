/*
 * Passes transport progress for one image upload to the shared ImageSyncUploadTask. Each
 * onProgress call feeds the raw progress, total and request.uploadSize to
 * UploadReqUtils.multiplyDivide. The result is reported with uploadSize as the total, so listeners
 * see progress measured against the file size that SyncUploader read before the upload started.
 */
package com.valdanor.pinduoduo.galerie.upload.task;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.upload.entity.SimpleUploadReq;
import com.valdanor.pinduoduo.galerie.upload.UploadReqUtils;
import com.valdanor.pinduoduo.upload.call.ProgressListener;

public class ImageProgressListener implements ProgressListener {

    public final ImageSyncUploadTask dispatcher;
    public final SimpleUploadReq request;

    public ImageProgressListener(ImageSyncUploadTask dispatcher, SimpleUploadReq request) {
        this.dispatcher = dispatcher;
        this.request = request;
    }

    @Override
    public void onProgress(long progress, long total) {
        long realCallbackProgress = UploadReqUtils.multiplyDivide(progress, total, request.uploadSize);
        Logger.d("Galerie.Upload.UploadImageTask", "upload file origin progress/total: " + progress + "/" + total
                + " realCallback progress/total: " + realCallbackProgress + "/" + request.uploadSize);
        //将上传情况通知到回调
        dispatcher.reportProgress(realCallbackProgress, request.uploadSize, request, false);
    }

}
