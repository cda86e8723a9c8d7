/*
 * Runs one image upload by passing its SimpleUploadReq to SyncUploader.syncUploadImage on the
 * executing thread, logging the thread name around the call. A request already marked canceled
 * when run begins is logged and dropped without reaching the uploader.
 */
package com.valdanor.pinduoduo.galerie.upload.task;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.upload.entity.SimpleUploadReq;

public class ImageUploadTask implements Runnable {
    private static final String TAG = "Galerie.Upload.UploadFileServiceImpl";

    public final SyncUploader service;
    public final SimpleUploadReq request;

    public ImageUploadTask(SyncUploader service, SimpleUploadReq request) {
        this.service = service;
        this.request = request;
    }

    @Override
    public void run() {
        Logger.i(TAG, "image thread:%s start", Thread.currentThread().getName());
        if (request.canceled) {
            Logger.i(TAG, "already canceled, req:%s", request.toString());
            return;
        }
        service.syncUploadImage(request);
        Logger.i(TAG, "image thread:%s end", Thread.currentThread().getName());
    }
}
