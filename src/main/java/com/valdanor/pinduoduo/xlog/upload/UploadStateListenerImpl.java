/*
 * Adapts one file's upload callbacks to its UploadTask state and to the request's shared
 * UploadProgressWrapper. onError carries the final outcome, treating code 0 as success, reporting
 * the result and feeding onResult. onComplete only marks the task. onProgress turns cumulative
 * byte counts into deltas, sums them across files and forwards the total to the request's
 * callback.
 */
package com.valdanor.pinduoduo.xlog.upload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.mars.xlog.PLog;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.galerie.upload.api.UploadStateListener;
import com.valdanor.pinduoduo.upload.entity.SyncUploadReq;
import com.valdanor.pinduoduo.xlog.XlogUpload;
import com.valdanor.pinduoduo.xlog.XlogUploadManager;

public class UploadStateListenerImpl implements UploadStateListener {

    public final XlogUploadManager.UploadTask uploadState;
    public final UploadProgressWrapper progressWrapper;
    public final XlogUploadManager.UploadFileInfo request;
    public final JsResponder scene;

    public UploadStateListenerImpl(XlogUploadManager.UploadTask uploadState, UploadProgressWrapper progressWrapper, XlogUploadManager.UploadFileInfo request, JsResponder scene) {
        this.uploadState = uploadState;
        this.progressWrapper = progressWrapper;
        this.request = request;
        this.scene = scene;
    }

    @Override
    public void onError(int code, @Nullable String msg, @NonNull SyncUploadReq syncUploadReq, @Nullable String response) {
        // onError sets state 2 and onComplete sets state 1, so the value left depends on which
        // callback ran last.
        uploadState.state = 2;
        // Code 0 counts as success even though it arrives through onError.
        boolean success = code == 0;
        Logger.i("XlogUploadManager", "endCode:%d, msg:%s", code, msg);

        if (success) {
            XlogUploadManager.reportUploadResult(scene, response, request, "");
            // Concatenating "" gives a non-null message ("null" when response is null), which the
            // wrapper's success map requires.
            progressWrapper.onResult(request.fileName,true,response + "", false);
        } else {
            XlogUploadManager.reportUploadResult(scene, "", request, msg);
            // The wrapper stores a null msg as "".
            progressWrapper.onResult(request.fileName, false, msg, true);
        }
    }

    @Override
    public void onComplete(@NonNull SyncUploadReq syncUploadReq) {
        UploadContext uploadContext = XlogUpload.uploadStrategy;
        PLog.i("XlogUploadManager", "default-beginUploadStr");

        uploadState.state = 1;

    }

    @Override
    public void onProgress(long current, long total, @NonNull SyncUploadReq syncUploadReq) {
        PLog.d("XlogUploadManager", "current:" + current + " total:" + total);
        UploadProgressWrapper wrapper = progressWrapper;
        String fileName = request.fileName;
        // Convert the cumulative progress of this file into the delta since the last callback.
        if (wrapper.lastProgress.containsKey(fileName)) {
            Long last = wrapper.lastProgress.get(fileName);
            if (last != null) {
                long delta = current - last;
                wrapper.lastProgress.put(fileName, current);
                current = delta;
            } else {
                current = 0L;
            }
        } else {
            wrapper.lastProgress.put(fileName, current);
        }
        // For one file, callbacks at 100 and then 250 bytes add 100 and then 150, so totalSize
        // grows to 250. Other files' progress adds on top.
        long uploadedSize = wrapper.totalSize.addAndGet(current);
        Logger.i("XlogUploadProgressListenerWrapper", "current upload size:" + uploadedSize);
        // currentSize is passed as the overall total, and nothing is reported without a callback.
        if (scene.callback != null) {
            scene.callback.onProgress(uploadedSize, wrapper.currentSize.get());
        }
    }
}
