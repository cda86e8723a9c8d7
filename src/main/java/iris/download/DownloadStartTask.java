/*
 * Runs on the worker handler for CallerTask.start. It attaches the callback, sends the start
 * report once, resolves the task, emits an initial status and enqueues the task with the caller's
 * listener. It then registers the caller in DownloadManager.tasks and arms a timeout timer. An
 * exception at any of these steps instead produces a status-16 failure response, delivered through
 * CompletionNotifier on a network thread. The failure path also removes the inner task from the
 * core task map, deletes the stored record and reports error 11.
 */
package iris.download;

import android.support.v4.media.session.PlaybackStateCompatApi21;
import android.util.Log;

import com.valdanor.basiccomponent.irisinterface.downloader.DownloadCallback;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import app.download.iris.DownloadResponse;
import app.iris.util.DownloadManager;
import app.iris.util.TaskReporter;
import app.iris.util.TimerHelper;
import iris.download.db.IrisInfoStore;
import download.DownloadCore;
import download.core.IrisLog;

public final class DownloadStartTask implements Runnable {
    public final CallerTask caller;
    public final CallerTask registeredCaller;
    public final DownloadCallback callback;

    @Override
    public final void run() {
        CallerTask callerTask = this.caller;
        CallerTask registeredCaller = this.registeredCaller;
        DownloadCallback callback = this.callback;
        String irisId = callerTask.info.irisId;
        // The callback is attached first, so anything the listener emits during resolution or
        // enqueue can reach it.
        callerTask.progress.setCallback(callback);
        try {
            if (callerTask.isNewTask) {
                // The flag is cleared before reporting, so a later start on the same caller does
                // not report again.
                callerTask.isNewTask = false;
                TaskReporter.reportStart(callerTask.info);
            }
            callerTask.task = callerTask.resolveTask(callerTask.info);
            IrisLog.error("Iris.OkDownloadCaller", "task["+irisId+"] start download. innerId:"+ callerTask.info.innerId + " initial status:" + callerTask.info.status + " url:" + callerTask.info.url);

            int status = callerTask.info.status;
            // Status 1 or 2, for example copied from an equal existing task, is passed on as it
            // is; any other value is sent as 1.
            if (status == 1 || status == 2) {
                callerTask.progress.onStatusChange(status);
            } else {
                callerTask.progress.onStatusChange(1);
            }
            callerTask.task.enqueue(callerTask.progress);

            // Registration happens only after enqueue succeeds. A failed start leaves no entry in
            // DownloadManager.tasks.
            synchronized (DownloadManager.class) {
                DownloadManager.tasks.put(irisId, registeredCaller);
            }

            // A timeout of zero or below arms no timer.
            if (callerTask.info.timeout > 0) {
                TimerHelper.startTimer(irisId, callerTask.info.timeout, new DelayedStartCallback(callerTask, callerTask.task), callerTask.info.isAutoCallbackToUiThread);
            }
        } catch (Exception e) {
            IrisLog.error("Iris.OkDownloadCaller", "task[" + irisId + "] enqueue failed. url:" + callerTask.info.url + " msg:" + Log.getStackTraceString(e));
            if (callback != null) {
                DownloadResponse.Builder fatal = new DownloadResponse.Builder();
                fatal.id = callerTask.info.irisId;
                fatal.url = callerTask.info.url;
                fatal.appData = callerTask.info.appData;
                fatal.status = 16;
                fatal.errorMsg = "start error. e:" + e.getMessage();
                fatal.errorCode = PlaybackStateCompatApi21.getAdjustedErrorCode(e);
                // The failure response is delivered on the network thread pool rather than on this
                // worker thread.
                DownloadCore.getInstance().dispatcher.getDispatcher().thread.execute(ThreadBiz.Network, "IrisDownloadCaller#callbackFailed", new CompletionNotifier(callerTask, fatal));
            }
            // The task is null when resolveTask itself threw, so there is no inner id to remove.
            if (callerTask.task != null) {
                DownloadCore.getInstance().taskMap.remove(callerTask.task.id);
            }
            IrisInfoStore.getInstance().removeIrisInfo(callerTask.info.irisId);

            TaskReporter.reportError(11, Log.getStackTraceString(e));
        }
    }

    public DownloadStartTask(CallerTask caller, CallerTask registeredCaller, DownloadCallback callback) {
        this.caller = caller;
        this.registeredCaller = registeredCaller;
        this.callback = callback;
    }
}
