/*
 * Re-submits every upload request queued for retry in UploadRecorder, then empties the queue. It
 * holds the recorder's lock for the whole pass, so other code that synchronizes on the recorder
 * waits until it finishes.
 */
package com.valdanor.pinduoduo.xlog.upload;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.xlog.XlogUpload;
import com.valdanor.pinduoduo.xlog.XlogUploadManager;

import java.util.Iterator;

public class RetryFailedRequestsTask implements Runnable {

    public RetryFailedRequestsTask(XlogUpload.UploadInitializer uploadListener) {
    }

    @Override
    public void run() {
        UploadRecorder recorder = UploadRecorder.getInstance();
        synchronized (recorder) {
            // Without the storage handle, the queue is left untouched.
            if (recorder.uploadKv == null) {
                Logger.i("XlogUpload.Recorder", "xlog upload kv is null");
                return;
            }

            if (recorder.retryRequests.isEmpty()) {
                Logger.i("XlogUpload.Recorder", "retryFailedRequest is empty");
                return;
            }

            int retryCount = 0;
            Iterator<JsResponder> itr = recorder.retryRequests.iterator();
            while (itr.hasNext()) {
                JsResponder req = itr.next();
                // Null entries are skipped and are not counted.
                if (req != null) {
                    XlogUploadManager.uploadLogs(req);
                    retryCount++;
                }
            }

            // The set is cleared in one step only after every request has been passed to
            // uploadLogs.
            recorder.retryRequests.clear();
            Logger.i("XlogUpload.Recorder", "retry " + retryCount + " requests.");
        }
    }
}
