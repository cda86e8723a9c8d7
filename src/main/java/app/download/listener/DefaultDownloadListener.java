/*
 * Connects download engine events for one stored task record to an app-level callback. Every
 * status change cancels the task's timer, keyed by irisId, and statuses 1, 3 and 4 start a new
 * timer that only reports an event when it expires; onRunning replaces that timer with a running
 * watchdog. Progress and completion go to the callback either directly or posted to the network
 * handler, depending on task.isAutoCallbackToUiThread. The callback is held strongly or weakly,
 * depending on task.isWeakReference. A completion with status -1 only counts a retry; otherwise
 * the task is updated, removed from the cache, reported and deleted, and the callback is notified,
 * unless the status is 4. onTimeout builds a status-16 response and sends it through onCompleted.
 */
package app.download.listener;

import calnetec.core.cause.EndCause;
import calnetec.core.cause.ResumeFailedCause;

import android.os.SystemClock;
import android.support.v4.media.session.PlaybackStateCompatApi21;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.basiccomponent.iris.exception.IrisTimeoutException;
import com.valdanor.basiccomponent.irisinterface.downloader.DownloadCallback;

import app.download.iris.DownloadResponse;
import app.download.iris.IrisDownloadService;
import app.iris.util.DownloadManager;
import app.iris.util.IrisUtils;
import app.iris.util.SharedHandler;
import app.iris.util.TaskDeleteTask;
import app.iris.util.TaskReporter;
import app.iris.util.TimerHelper;
import app.util.StringHelper;
import download.listener.DownloadTask;
import download.core.IrisLog;
import download.core.breakpoint.BreakpointInfo;
import iris.download.db.IrisInfo;
import iris.download.db.IrisInfoStore;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A DefaultDownloadListener.
 * 默认下载监听
 * <br/>
 */
public class DefaultDownloadListener implements IrisDownloadListener {

    /**
     * Incremented and persisted on each status -1 completion, and copied into timeout responses.
     */
    public int retryCount = 0;
    public long offset = 0;
    /**
     * Uptime at the first status 1; zero means not yet recorded, and onResumed resets it to zero.
     */
    public long pendingSinceMillis = 0;
    public long runningSinceMillis = 0;
    /**
     * Starts empty, so a timeout before any response headers still carries a map.
     */
    public Map<String, String> responseHeaders = new HashMap<>();
    /**
     * The stored record this listener updates, reports on and reads its flags from.
     */
    @NonNull
    public final IrisInfo task;
    /**
     * Only one of these two fields is set, chosen by task.isWeakReference; the dispatch methods
     * read the same one.
     */
    public DownloadCallback<DownloadResponse> callback;
    public WeakReference<DownloadCallback<DownloadResponse>> callbackRef;

    public DefaultDownloadListener(@NonNull IrisInfo task) {
        this.task = task;
    }

    @Override
    public void setCallback(@Nullable DownloadCallback<DownloadResponse> callback) {
        if (task.isWeakReference) {
            callbackRef = new WeakReference<>(callback);
        } else {
            this.callback = callback;
        }
    }

    @Override
    public void onTaskStart(@NonNull DownloadTask task) {
        // ignore me
    }

    // 下载 状态变化后在此监听.
    @Override
    public void onStatusChange(int status) {
        // Clears the task's current timer first, so a status that starts no monitor, such as 2,
        // still stops the previous one.
        TimerHelper.cancelTimeoutTask(task.irisId);
        if (status == 1) {
            IrisLog.error("Iris.Listener", "startMonitor: pending");
            // Pending and waiting get 180000 ms and paused gets 300000 ms; when these timers
            // expire they only report an event.
            TimerHelper.startTimeoutTask(task.irisId, 3 * 60_000, new PendingTimeoutTask(this));
        } else if (status == 3) {
            IrisLog.error("Iris.Listener", "startMonitor: waiting");
            TimerHelper.startTimeoutTask(task.irisId, 3 * 60_000, new WaitingTimeoutTask(this));
        } else if (status == 4) {
            IrisLog.error("Iris.Listener", "startMonitor: paused");
            TimerHelper.startTimeoutTask(task.irisId, 5 * 60_000, new PausedTimeoutTask(this));
        }
        task.setStatus(status);

        // The zero check keeps the first time status 1 was seen, so repeated status 1 events don't
        // move it until onResumed clears it.
        if (status == 1 && pendingSinceMillis == 0) {
            pendingSinceMillis = SystemClock.uptimeMillis();
        }
        if (status == 2 && runningSinceMillis == 0) {
            runningSinceMillis = SystemClock.uptimeMillis();
        }

        IrisLog.error("Iris.Listener", "task[" + task.irisId + "] onStatusChange:" + status);
    }

    @Override
    public void onResumed(long offset) {
        this.offset = offset;
        // Clearing both timestamps lets the next pending and running phases be timed again from
        // scratch.
        pendingSinceMillis = 0;
        runningSinceMillis = 0;
    }

    @Override
    public void onTimeout(@Nullable DownloadTask task) {
        if (task != null) {
            // A null task does nothing; otherwise this listener is detached from the engine task
            // before the result is built.
            task.getListener().removeListener(this);
            IOException exception = new IrisTimeoutException("Iris Timeout");
            DownloadResponse.Builder responseBuilder = new DownloadResponse.Builder();
            responseBuilder.url = this.task.url;
            responseBuilder.id = this.task.irisId;
            responseBuilder.fileName = StringHelper.appendTwoStrings(new StringBuilder(), this.task.fileName, "").toString();
            // Joins the directory and the name with the platform separator, e.g. "/data/dl" and
            // "a.apk" give "/data/dl/a.apk".
            responseBuilder.fileSavePath = this.task.filepath + File.separator + this.task.fileName;
            responseBuilder.status = 16;
            responseBuilder.errorCode = PlaybackStateCompatApi21.getAdjustedErrorCode(exception);
            responseBuilder.errorMsg = exception.getMessage();
            responseBuilder.currentSize = this.task.currentBytes;
            responseBuilder.totalSize = this.task.totalBytes;
            responseBuilder.appData = this.task.appData;
            responseBuilder.retryCount = retryCount;
            responseBuilder.headers = responseHeaders;
            responseBuilder.lastModification = this.task.lastModification;
            DownloadResponse response = responseBuilder.build();
            // Passing the response through onCompleted applies status 16 via onStatusChange,
            // removes the task from the cache, reports it, queues its deletion and notifies the
            // callback; the caller registration is dropped after that.
            onCompleted(response);
            IrisDownloadService.getInstance().removeCaller(this.task.irisId);

        }
    }

    /**
     * 任务正在运行，启动运行超时监控.
     *
     * @param task        下载任务
     * @param blockCount  分块数量
     * @param pendingMillis 超时时长，大于0时至少为60秒
     */
    @Override
    public void onRunning(@NonNull DownloadTask task, int blockCount, long pendingMillis) {
        TimerHelper.cancelTimeoutTask(this.task.irisId);
        // Positive values are raised to at least one minute: 15000 becomes 60000 and 90000 stays.
        // Zero or a negative value starts no watchdog, and the earlier timer is already cancelled.
        if (pendingMillis > 0 && pendingMillis < 60_000) {
            pendingMillis = 60_000;
        }
        if (pendingMillis > 0){
            IrisLog.error("Iris.Listener", "startMonitor: running");
            TimerHelper.startTimeoutTask(this.task.irisId, pendingMillis, new TimerHelper.TimeoutCallback() {
                @Override
                public void onTimeout() {
                    // Only reports the event; the download is neither cancelled nor failed.
                    TaskReporter.reportTaskEvent("running_timeout",DefaultDownloadListener.this.task);
                }
            });
        }
    }

    /**
     * 任务响应头
     *
     * @param task         下载任务
     * @param responseCode 响应码
     * @param statusLine     响应行
     * @param headers        响应头
     */
    @Override
    public void onResponseHeaders(@NonNull DownloadTask task, int responseCode, String statusLine, @NonNull Map<String, List<String>> headers) {
        // Replaces the earlier headers rather than merging them; IrisUtils joins each header's
        // list of values into one string.
        this.responseHeaders = IrisUtils.joinHeaderValues(headers);
    }

    @Override
    public void onConnectStart(@NonNull DownloadTask task, int blockCount, @NonNull Map<String, List<String>> headers) {

    }

    /**
     * 任务或分块 连接结束
     *
     * @param task         下载任务
     * @param blockCount   分块数量
     * @param responseCode 响应码
     * @param headers      响应头
     */
    @Override
    public void onConnectEnd(@NonNull DownloadTask task, int blockCount, int responseCode, @NonNull Map<String, List<String>> headers) {

    }

    @Override
    public void onProgress(@NonNull DownloadTask task, int blockCount, long currentBytes) {
        // ignore me
    }

    @Override
    public void onProgress(final long current, final long total) {
        // The record is updated on the calling thread; only delivery to the callback may be posted
        // to the network handler.
        task.updateProgress(current, total);
        if (task.isAutoCallbackToUiThread) {
            SharedHandler.getInstance().networkHandler.handler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchProgress(current, total);
                }
            });
        } else {
            dispatchProgress(current, total);
        }
    }

    @Override
    public void onFetchEnd(@NonNull DownloadTask task, int blockCount, long contentLength) {
        // ignore me
    }

    @Override
    public void onTaskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
        // ignore me
    }

    @Override
    public void onDownloadFromBeginning(@NonNull DownloadTask task, @NonNull BreakpointInfo info, @NonNull ResumeFailedCause cause) {

    }

    @Override
    public void onDownloadFromBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info) {

    }

    @Override
    public void onConnectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaders) {
        // ignore me
    }

    /**
     * Finds the callback in the field that setCallback used. If the callback was never set or the
     * weak referent was collected, it only logs.
     */
    public final void dispatchCompleted(@NonNull DownloadResponse response) {
        DownloadCallback<DownloadResponse> callback;
        if (task.isWeakReference) {
            callback = callbackRef.get();
        } else {
            callback = this.callback;
        }
        if (null != callback) {
            callback.onCompleted(response);
        } else {
            IrisLog.error("Iris.Listener", "task[" + task.irisId + "] callback is null, callback onComplete failed.");
        }
    }

    public final void dispatchProgress(long current, long total) {
        DownloadCallback<DownloadResponse> callback;
        if (task.isWeakReference) {
            callback = callbackRef.get();
        } else {
            callback = this.callback;
        }
        if (null != callback) {
            callback.onProgress(current, total);
        } else {
            IrisLog.error("Iris.Listener", "task[" + task.irisId + "] callback is null, callback progress failed.");
        }
    }

    /**
     * Returns false when no callback was set or the weakly held callback has been collected.
     */
    public boolean hasCallback() {
        boolean hasCallback;
        if (task.isWeakReference) {
            hasCallback = callbackRef.get() != null;
        } else {
            hasCallback = callback != null;
        }
        return hasCallback;
    }

    @Override
    public void onCompleted(@NonNull final DownloadResponse response) {
        // 一堆自动重试，
        if (response.status == -1) {
            retryCount++;
            IrisInfoStore.getInstance().updateRetryCount(task.irisId, retryCount);
            return;
        }
        // This also restarts the monitor for the status, so status 4 starts the five-minute paused
        // timer before the early return.
        onStatusChange(response.status);
        // 暂停时不做后续处理.
        if (response.status == 4) {
            return;
        }

        // 从缓存池移除.
        DownloadManager.removeFromCache(task.irisId);

        TaskReporter.reportTaskInfo(task, response);

        // 删除任务.
        SharedHandler.getInstance().workerHandler.handler.post(new TaskDeleteTask(response));

        if (task.isAutoCallbackToUiThread) {
            SharedHandler.getInstance().networkHandler.handler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchCompleted(response);
                }
            });
        } else {
            dispatchCompleted(response);
        }
    }


}
