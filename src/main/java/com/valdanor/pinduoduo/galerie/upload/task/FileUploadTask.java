/*
 * Runs one file upload by passing its SyncUploadReq to SyncUploader.syncUploadFile on whatever
 * thread executes it, logging the thread name at start and end. A request already marked canceled
 * when run begins is logged and dropped without reaching the uploader.
 */
package com.valdanor.pinduoduo.galerie.upload.task;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.upload.entity.SyncUploadReq;

public class FileUploadTask implements Runnable {
    private static final String TAG = "Galerie.Upload.UploadFileServiceImpl";

    public final SyncUploader service;
    public final SyncUploadReq request;

    public FileUploadTask(SyncUploader service, SyncUploadReq request) {
        this.service = service;
        this.request = request;
    }

    @Override
    public void run() {
        Logger.i(TAG, "file thread:%s start", Thread.currentThread().getName());
        if (request.canceled) {
            Logger.i(TAG, "already canceled, req:%s", request.toString());
            return;
        }
        service.syncUploadFile(request);
        Logger.i(TAG, "file thread:%s end", Thread.currentThread().getName());
    }
}
