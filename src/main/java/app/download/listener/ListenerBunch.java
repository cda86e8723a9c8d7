/*
 * Fans out one download engine task's callbacks, keyed by an inner id, to a list of listeners,
 * while keeping the progress, response, MD5 and retry state they all share. connectTrialEnd
 * records the response code, headers, server file name and any MD5 header; taskStart and the
 * breakpoint callbacks seed the byte counters, and fetchProgress adds to them and forwards
 * progress. taskEnd asks computeEndStatus for the final status, copies the finished cache file to
 * each listener's own path, builds one DownloadResponse per listener, and then prunes finished
 * listeners and may delete the cache. addListener sets the expected MD5 and its header name, so
 * listeners must be added before the trial connection ends for header verification to apply.
 */
package app.download.listener;

import calnetec.core.cause.EndCause;
import calnetec.core.cause.ResumeFailedCause;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.media.session.PlaybackStateCompatApi21;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.download.iris.DownloadResponse;
import app.iris.util.DownloadManager;
import app.iris.util.DnsManager;
import app.iris.util.IrisUtils;
import app.iris.util.SharedHandler;
import app.iris.util.SpeedMonitor;
import app.iris.util.SpeedRecordTask;
import app.iris.util.TaskReporter;
import app.iris.util.TimerHelper;
import iris.download.db.IrisInfo;
import iris.download.db.IrisInfoStore;
import download.DownloadCore;
import download.listener.DownloadTask;
import download.core.IrisLog;
import download.core.breakpoint.BreakpointInfo;

import com.valdanor.basiccomponent.iris.exception.IrisFileNotFoundException;
import com.valdanor.basiccomponent.iris.exception.IrisTimeoutException;
import com.valdanor.basiccomponent.iris.exception.IrisUserCancel;
import com.valdanor.basiccomponent.iris.exception.IrisVerifyFailedException;
import com.valdanor.core.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;

/**
 * One instance per inner id; the public mutable fields are the state that the callbacks below read
 * and write between calls.
 */
public class ListenerBunch implements IrisEventListener {
    private static final String TAG = "Iris.ListenerBunch";
    /**
     * Prepended to log lines; the trailing space separates it from the message.
     */
    public final String logPrefix;

    /**
     * Copy-on-write, so a for-each loop walks a snapshot and is unaffected by listeners being
     * added or removed on another thread meanwhile.
     */
    @NonNull
    public final CopyOnWriteArrayList<DefaultDownloadListener> listeners = new CopyOnWriteArrayList<>();
    public final int innerId;

    /**
     * Goes up only when a network retry is actually posted. It is kept across the runs of those
     * retries, which restart from a breakpoint or from the beginning, so the limit of three holds.
     */
    public int retryCount = 0;

    // bytes expected in total and bytes downloaded so far
    public long totalLength = 0, completedLength = 0;

    /**
     * responseMd5 starts as the last added listener's verifyMD5 and is replaced by the server's
     * header value when that header is present; when it is empty, computeEndStatus skips
     * verification. md5HeaderName is the header to read it from.
     */
    public String responseMd5 = "", md5HeaderName = "";
    /**
     * Set by computeEndStatus on a hash mismatch; taskEnd reads it to replace the end cause and
     * then clears it.
     */
    public boolean md5Failed = false;
    public int responseCode = 0;
    public Map<String, String> responseHeaders = new HashMap<>();
    /**
     * True after downloadFromBreakpoint and false after downloadFromBeginning; reported as
     * fromBreakpoint in every result.
     */
    public boolean resumed = false;
    public String responseFileName = null;

    public ListenerBunch(int innerId) {
        this.innerId = innerId;
        this.logPrefix = "InnerId:" + innerId + " ";
    }

    @Override
    public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
        IrisLog.error(TAG, logPrefix + "connectStart blockId:" + blockIndex);
    }

    @Override
    public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
        IrisLog.error(TAG, logPrefix + "connectEnd blockId:" + blockIndex + "connectEnd");
    }

    /**
     * Each non-null listener is told its block has started running, before the log line.
     */
    @Override
    public void fetchStart(@NonNull DownloadTask task, int blockIndex, long contentLength) {
        for (DefaultDownloadListener listener : listeners) {
            if (listener != null) {
                listener.onRunning(task, blockIndex, contentLength);
            }
        }

        IrisLog.error(TAG, logPrefix + "fetchStart blockId:" + blockIndex);
    }

    @Override
    public void fetchEnd(@NonNull DownloadTask task, int blockIndex, long contentLength) {
        IrisLog.error(TAG, logPrefix + "fetchEnd blockId:" + blockIndex);
    }

    @Override
    public void connectTrialEnd(@NonNull DownloadTask task, int responseCode, String filename, @NonNull Map<String, List<String>> responseHeaderFields) {
        // Kept for createResultBuilder, which copies responseCode and the joined headers into
        // every result.
        this.responseCode = responseCode;
        this.responseHeaders = IrisUtils.joinHeaderValues(responseHeaderFields);
        this.responseFileName = filename;
        // The lookup uses the joined header map with the exact key given by the listener; if the
        // header is absent, the MD5 from addListener stays in force.
        if (!TextUtils.isEmpty(md5HeaderName)) {
            String responseHeaderMd5 = responseHeaders.get((md5HeaderName));
            IrisLog.error(TAG, logPrefix + "verifyKey valid and try to get response verify md5");
            if (!TextUtils.isEmpty(responseHeaderMd5)) {
                responseMd5 = responseHeaderMd5;
                // The response verify md5 maybe : "abcd", need remove double quotes. e.g., abcd
                if (responseMd5.startsWith("\"")) {
                    responseMd5 = responseMd5.substring(1, responseMd5.length() - 1);
                }

                IrisLog.error(TAG, logPrefix + "get response header verify md5 is" + responseMd5);
            }
        }

        // Listeners get the raw multi-valued header map, not the joined copy stored above.
        for (DefaultDownloadListener listener : listeners) {
            if (listener != null) {
                listener.onResponseHeaders(task, responseCode, responseFileName, responseHeaderFields);
            }
        }
        Logger.i(TAG, logPrefix + "connectTrialEnd: filename:%s", responseFileName);
    }

    @Override
    public void connectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaderFields) {
        IrisLog.error(TAG, logPrefix + "connectTrialStart");
    }

    @Override
    public synchronized void taskStart(@NonNull DownloadTask task) {
        // Reset first, so a retried run does not add its bytes onto the previous run's count.
        completedLength = 0;

        try {
            // Loads the breakpoint record by task id once and caches it on the task.
            if (task.breakpointInfo == null) {
                task.breakpointInfo = DownloadCore.getInstance().breakpointStore.get(task.id);
            }

            BreakpointInfo info = task.breakpointInfo;

            // With a breakpoint at 40 of 100 bytes, completedLength becomes 40 and totalLength
            // 100, so progress resumes at 40 percent; with no record the total keeps its previous
            // value.
            if (info != null) {
                completedLength = info.getTotalOffset();
                totalLength = info.getTotalLength();
            }
        } catch (Exception e) {
            IrisLog.error(TAG, "task getInfo error:" + e.getMessage());
        }

        // 2: running
        dispatchStatus(2);

        IrisLog.error(TAG, logPrefix + "real start url:" + task.url);
    }

    @Override
    public void downloadFromBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info) {
        resumed = true;
        totalLength = info.getTotalLength();
        completedLength = info.getTotalOffset();

        // The loop only checks entries: a null listener throws NullPointerException here.
        for (DefaultDownloadListener listener : listeners) {
            Objects.requireNonNull(listener);
        }
        IrisLog.error(TAG, logPrefix + "downloadFromBreakpoint");
    }

    @Override
    public void downloadFromBeginning(@NonNull DownloadTask task, @NonNull BreakpointInfo info, @NonNull ResumeFailedCause cause) {
        resumed = false;
        totalLength = info.getTotalLength();
        // Restarting discards the offset but keeps the total, so progress begins again at zero.
        completedLength = 0;

        for (DefaultDownloadListener listener : listeners) {
            Objects.requireNonNull(listener);
        }
        IrisLog.error(TAG, logPrefix + "downloadFromBeginning");
    }

    @Override
    public synchronized void fetchProgress(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {
        completedLength += increaseBytes;

        // Double-checked lazy creation of the shared SpeedMonitor; the inner check stops two
        // threads from each creating one.
        if (SpeedMonitor.instance == null) {
            synchronized (SpeedMonitor.class) {
                if (SpeedMonitor.instance == null) {
                    SpeedMonitor.instance = new SpeedMonitor();
                }
            }
        }
        SpeedMonitor speedMonitor = SpeedMonitor.instance;
        Objects.requireNonNull(speedMonitor);
        long uptimeMillis = SystemClock.uptimeMillis();
        SharedHandler sharedHandler = SharedHandler.getInstance();
        // Each sample carries its timestamp and byte count and is recorded on the shared worker
        // handler, not on the download thread.
        SpeedRecordTask recordTask = new SpeedRecordTask(speedMonitor, uptimeMillis, increaseBytes);
        sharedHandler.workerHandler.handler.post(recordTask);

        // every block may invoke this callback
        if (IrisUtils.getTaskStatusCode(task) == 2) {
            for (int i = 0; i < listeners.size(); i++) {
                DefaultDownloadListener listener = listeners.get(i);
                if (listener != null && listener.hasCallback()) {
                    listener.onProgress(completedLength, totalLength);
                }
            }
        }
    }

    @Override
    public synchronized void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
        IrisLog.error(TAG, logPrefix + "taskEnd");

        // A duplicate start returns at once: no result is sent and every listener stays
        // registered.
        if (cause == EndCause.SAME_TASK_BUSY) {
            IrisLog.error(TAG, "same task return url:" + task.url);
            return;
        }

        boolean isUserCancel = false;
        // Cancel codes become typed causes: 2 is a timeout, 0 a user cancel and 3 a missing file.
        // Code 4 only reports paused and returns, keeping listeners for a later run; any other
        // code keeps the engine's cause.
        if (cause == EndCause.CANCELED) {
            int errorCode = task.cancelCode;
            if (errorCode == 2) {
                realCause = new IrisTimeoutException("Task waiting or downloading too long. Try to higher task priority.");
            } else if (errorCode == 0) {
                isUserCancel = true;
                realCause = new IrisUserCancel("Task active canceled.");
            } else if (errorCode == 3) {
                realCause = new IrisFileNotFoundException("File is disappeared.");
            } else if (errorCode == 4) {
                // 3: paused
                dispatchStatus(3);
                IrisLog.error(TAG, logPrefix + "inner pause return.");
                return;
            }
        }

        // May post a retry and return -1; see computeEndStatus.
        int endStatus = computeEndStatus(task, cause, realCause);

        // This comes after the status, which is already 16 for a mismatch, and before the builder
        // is made, so every result's error message names the failed verification.
        if (md5Failed) {
            realCause = new IrisVerifyFailedException("verify MD5 failed.");
            md5Failed = false;
        }

        // One builder is shared by all listeners; buildResult overwrites its per-listener fields
        // before each build.
        final DownloadResponse.Builder resultBuilder = createResultBuilder(task, endStatus, realCause);
        List<DefaultDownloadListener> endListeners = new ArrayList<>();
        int copySuccessCount = 0;
        for (int i = 0; i < listeners.size(); i++) {
            DefaultDownloadListener listener = listeners.get(i);
            if (listener == null) {
                IrisLog.error(TAG, "listener is null, continue.");
                continue;
            }

            String taskID = listener.task.irisId;
            // Each non-null listener's pending timeout timer is removed and cancelled under the
            // shared lock, even for listeners without a callback.
            synchronized (TimerHelper.timeoutTaskLock) {
                ScheduledFuture future = TimerHelper.timeoutTasks.remove(taskID);
                if (future != null) {
                    future.cancel(false);
                }
            }

            // Listeners without a callback get no result and are not put in endListeners, so they
            // stay in the list.
            if (!listener.hasCallback()) {
                continue;
            }

            // because of file control by iris, need copy file to the real save path
            File cacheFile = task.getFile();
            // This default path is what the result carries for any status other than 8, or when
            // the engine has no cache file.
            String realPath = IrisUtils.getDefaultSavePath()
                    + File.separator + listener.task.cacheFilename;
            // 8: completed
            if (endStatus == 8) {
                if (cacheFile != null) {
                    IrisInfo info = listener.task;
                    String newFielPath = cacheFile.getParentFile().getAbsolutePath();
                    // When the listener's target directory already holds the cache file, no copy
                    // is made: the result points at the cache file and takes its name.
                    if (TextUtils.equals(info.filepath, newFielPath)) {
                        realPath = cacheFile.getAbsolutePath();
                        info.setFileName(cacheFile.getName());
                    } else {
                        // A name set by the caller wins; otherwise the server's file name without
                        // directories is used, and failing that the cache file's own name.
                        if (TextUtils.isEmpty(info.fileName)) {
                            String responseName = TextUtils.isEmpty(responseFileName)
                                    ? null : lastPathComponent(responseFileName);
                            if (responseName != null) {
                                info.setFileName(responseName);
                            } else {
                                info.setFileName(cacheFile.getName());
                            }
                        }

                        String destFilePath = info.filepath + File.separator + info.fileName;
                        // Copies the file to the listener's path, passing its verifyMD5; a success
                        // counts toward deleting the shared cache, and the stored IrisInfo record
                        // is removed unless the file is under iris control.
                        Pair<Boolean, String> result = IrisUtils.copyFile(task.business,
                                cacheFile.getAbsolutePath(), destFilePath, info.verifyMD5);
                        if (result.first) {
                            realPath = destFilePath;
                            copySuccessCount++;
                            if (!info.isFileControlByIris) {
                                IrisInfoStore.getInstance().removeIrisInfo(listener.task.irisId);
                            }
                        } else {
                            // On a failed copy, the copy error is reported with tags identifying
                            // the task, and the result points at the cache file instead.
                            HashMap<String, String> tags = new HashMap<>();
                            tags.put("iris_id", listener.task.irisId);
                            tags.put("url", task.url);
                            tags.put("business", String.valueOf(task.business));
                            tags.put("old_path", cacheFile.getAbsolutePath());
                            tags.put("new_path", destFilePath);

                            TaskReporter.reportToMarmot(9,
                                    result.second, tags);
                            realPath = cacheFile.getAbsolutePath();
                        }
                    }
                }
            }

            IrisLog.error(TAG, "task[" + listener.task.irisId + "] end innerId: " + innerId
                    + " irisPriority:" + task.irisPriority + " priority:" + task.priority + " Status:" + endStatus
                    + " realCause:" + ((realCause == null) ? "null" : realCause.getMessage()));

            IrisInfo info = listener.task;
            // The broadcast is sent before onCompleted, using the file name settled above.
            if (info.isSendBroadcast) {
                sendDownloadBroadcast(info);
            }

            // notify single task status
            listener.onCompleted(buildResult(resultBuilder, listener, realPath));

            // 8: completed, 16: failed
            if (endStatus == 8
                    || endStatus == 16) {
                endListeners.add(listener);
            }
        }

        // need retry
        if (endStatus == -1) {
            return;
        }

        // Copies are counted against the whole list. With three listeners, two copied and one
        // served in place, 2 is not 3 and the cache is kept; deleting it would remove the file
        // that listener was given.
        if (isUserCancel || (copySuccessCount != 0 && copySuccessCount == listeners.size())) {
            deleteCachedFile(logPrefix, task);
        }

        // Removal happens after the loop, so indexes used during iteration are unchanged.
        listeners.removeAll(endListeners);
    }

    @Nullable
    private static String lastPathComponent(@NonNull String name) {
        String base = new File(name).getName();
        if (TextUtils.isEmpty(base) || ".".equals(base) || "..".equals(base)) {
            return null;
        }
        return base;
    }

    /**
     * Deletes the engine's cache file only when no IrisInfo row still refers to its cache file
     * name. The breakpoint record is removed only after a successful delete, so a failed delete
     * keeps the resume data.
     */
    public static void deleteCachedFile(@NonNull String logPrefix, @NonNull DownloadTask task) {
        // delete temp file
        if (IrisInfoStore.getInstance().countWhere("cache_filename",
                "" + task.filenameHolder.name) == 0) {
            File cacheFile = task.getFile();
            if (cacheFile == null || !cacheFile.exists()
                    || !com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi.deleteFile(cacheFile)) {
                IrisLog.error(TAG, logPrefix + "delete cached file failed.");
            } else {
                DownloadCore.getInstance().breakpointStore.remove(task.id);
                IrisLog.error(TAG, logPrefix + "delete cached file success.");
            }
        }
    }

    /**
     * Fills the result fields common to all listeners of this task; realCause maps to an error
     * code through the helper, and its message, if any, becomes errorMsg.
     */
    @NonNull public DownloadResponse.Builder createResultBuilder(@NonNull DownloadTask task,
                                                                 int endStatus,
                                                                 @Nullable Exception realCause) {
        DownloadResponse.Builder resultBuilder = new DownloadResponse.Builder();

        resultBuilder.fromBreakpoint = resumed;
        resultBuilder.url = task.url;

        resultBuilder.status = endStatus;
        resultBuilder.errorCode = PlaybackStateCompatApi21.getAdjustedErrorCode(realCause);
        resultBuilder.retryCount = retryCount;
        resultBuilder.responseCode = responseCode;
        resultBuilder.connectionFirst = task.getConnectionInfo().first;
        resultBuilder.connectionSecond = task.getConnectionInfo().second;
        resultBuilder.headers = responseHeaders;
        if (realCause != null) {
            resultBuilder.errorMsg = realCause.getMessage();
        }

        return resultBuilder;
    }

    @NonNull
    public DownloadResponse buildResult(@NonNull DownloadResponse.Builder builder,
                                        @NonNull DefaultDownloadListener listener,
                                        @NonNull String destPath) {
        IrisInfo info = listener.task;

        builder.id = info.irisId;
        builder.fileSavePath = destPath;
        builder.fileName = info.fileName + "";
        builder.appData = info.appData;
        builder.lastModification = info.lastModification;

        builder.autoCallbackToUiThread = info.isAutoCallbackToUiThread;
        builder.currentSize = info.currentBytes;
        builder.totalSize = info.totalBytes;

        long dispatchTime = SystemClock.uptimeMillis();
        long createTaskTime = listener.offset;
        long pendingTime = listener.pendingSinceMillis;
        long runningTime = listener.runningSinceMillis;
        if (dispatchTime > createTaskTime) {
            builder.totalCost = dispatchTime - createTaskTime;
        }

        if (pendingTime > 0 && pendingTime > createTaskTime) {
            builder.postCost = pendingTime - createTaskTime;
        }

        if (runningTime > 0 && dispatchTime > runningTime) {
            builder.downloadCost = dispatchTime - runningTime;
        }

        if (pendingTime > 0 && runningTime > 0 && runningTime > pendingTime) {
            builder.queueCost = runningTime - pendingTime;
        }

        return builder.build();
    }

    /**
     * Starts from the task's current status code and replaces it according to the ordinal of the
     * end cause, so the cases depend on the declaration order of EndCause's constants.
     */
    public final int computeEndStatus(@NonNull final DownloadTask task,
                                      @NonNull EndCause cause,
                                      @Nullable Exception realCause) {
        int endStatus = IrisUtils.getTaskStatusCode(task);
        boolean isNetworkFailed = false;
        switch (cause.ordinal()) {
            case 0:
                File cacheFile = task.getFile();
                // The expected hash is lower-cased with the default locale before being compared
                // with the hash of the cache file; if no hash is expected, the file is accepted
                // unchecked.
                if (!TextUtils.isEmpty(responseMd5)) {
                    String fileMd5 = IrisUtils.md5(cacheFile);
                    if (responseMd5.toLowerCase(Locale.getDefault()).equals(fileMd5)) {
                        IrisLog.error(TAG, logPrefix + "verify MD5 Success. set Md5:" + responseMd5);
                    } else {
                        IrisLog.error(TAG, logPrefix + "verify MD5 Failed. set Md5:"
                                + responseMd5 + ", file Md5:" + fileMd5);
                        // A mismatching cache file is deleted, so a later download cannot resume
                        // from bad bytes.
                        if (cacheFile != null && cacheFile.exists() && com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi.deleteFile(cacheFile)) {
                            IrisLog.error(TAG, logPrefix + "verify MD5: deleted cache file");
                        }
                        isNetworkFailed = true;
                    }
                } else {
                    IrisLog.error(TAG, logPrefix + "verifyMd5 is null or empty.");
                }

                if (!isNetworkFailed) {
                    endStatus = 8;
                } else {
                    md5Failed = true;
                    endStatus = 16;
                }
                break;
            case 1:
            case 3:
            case 5:
                endStatus = 16;
                // Throws NullPointerException if no DNS is set, before any listener has been
                // notified.
                Objects.requireNonNull(DnsManager.getDns());
                // Retries are allowed only while fewer than three have been posted, and only for
                // messages that contain one of the network phrases below.
                if (retryCount < 3) {
                    if (realCause != null) {
                        String error = realCause.getMessage();

                        if (!TextUtils.isEmpty(error) && (
                                error.contains("network is not available!")
                                        || error.contains("No address associated with hostname")
                                        // fatal net error
                                        || error.contains("failed to connect to")
                                        || error.contains("Software caused connection abort")
                        )) {
                            isNetworkFailed = true;
                        }
                    }

                    if (isNetworkFailed) {
                        try {
                            // seconds per retry; longer while there is no network
                            int delayUnit = 5;
                            if (!DownloadManager.isNetworkAvailable()) {
                                IrisLog.error(TAG, "NonNetwork wait longer time.");
                            } else {
                                delayUnit = 1;
                            }
                            // The delay grows with the retries already made: the first retry runs
                            // at once, the second after 1 s (5 s with no network), and the third
                            // after 2 s (10 s).
                            long delay = delayUnit * 1000L * retryCount;
                            final SharedHandler sharedHandler = SharedHandler.getInstance();
                            Runnable retryRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // run the task again
                                    DownloadCore.getInstance().dispatcher.enqueue(task);
                                }
                            };
                            // The counter rises and the status becomes -1 only if the retry was
                            // actually queued; otherwise the status stays 16.
                            if (sharedHandler.workerHandler.handler.postDelayed(retryRunnable, delay)) {
                                retryCount++;
                                // realCause is non-null here, because the network check above
                                // requires it.
                                IrisLog.error(TAG, logPrefix + " retry:" + retryCount + " e:" + realCause.getMessage());
                                endStatus = -1;
                            }
                        } catch (Exception e) {
                            IrisLog.error(TAG, logPrefix + "retry failed. e:" + e.getMessage());
                            endStatus = 16;
                        }
                    }
                }
                break;
            case 2:
                // Cancel code 1 maps to status 4; any other code counts as a failure.
                if (task.cancelCode == 1) {
                    endStatus = 4;
                } else {
                    endStatus = 16;
                }
                break;
            default:
                break;
        }

        return endStatus;
    }

    /**
     * Pushes a status code to each non-null listener; this class sends 2 for running and 3 for
     * paused.
     */
    public final void dispatchStatus(int status) {
        for (DefaultDownloadListener listener : listeners) {
            if (listener != null) {
                listener.onStatusChange(status);
            }
        }
    }

    /**
     * Only DefaultDownloadListener instances with a callback are accepted; anything else is
     * ignored. Each add overwrites md5HeaderName and responseMd5, so the most recently added
     * listener's verification settings apply to the shared download.
     */
    public synchronized void addListener(@Nullable IrisDownloadListener listener) {
        if (listener instanceof DefaultDownloadListener) {
            DefaultDownloadListener newListener = (DefaultDownloadListener) listener;
            if (!newListener.hasCallback()) {
                IrisLog.error(TAG, "register Listener is null, return.");
                return;
            }

            md5HeaderName = newListener.task.verifyKey;
            responseMd5 = newListener.task.verifyMD5;
            listeners.add(newListener);
            IrisLog.error(TAG, "innerId:" + innerId + " add a new listener, total size:" + listeners.size());
        }
    }

    /**
     * Removes only a DefaultDownloadListener, but logs the list size in every case.
     */
    public synchronized void removeListener(@Nullable IrisDownloadListener listener) {
        if (listener instanceof DefaultDownloadListener) {
            DefaultDownloadListener removeListener = (DefaultDownloadListener) listener;
            listeners.remove(removeListener);
        }
        IrisLog.error(TAG, "innerId:" + innerId + " remove a listener, total size:" + listeners.size());
    }


    /**
     * Sends a broadcast with the action "iris_download" carrying the task id, status and target
     * path; a missing context is only logged, and any exception is reported and logged, not
     * thrown.
     */
    public final void sendDownloadBroadcast(@NonNull IrisInfo info) {
        try {
            Intent intent = new Intent();
            intent.setAction("iris_download");
            intent.putExtra("task_id", info.irisId);
            intent.putExtra("status", info.status);
            intent.putExtra("save_path", info.filepath
                    + File.separator + info.fileName);

            Context context = DownloadManager.getContext();
            if (context != null) {
                context.sendBroadcast(intent);
                IrisLog.error(TAG, "task[" + info.irisId + "] SendBroadcast success.");
            } else {
                IrisLog.error(TAG, "task[" + info.irisId + "] SendBroadcast failed. Please make sure the \"IrisDownloadService\" has been initialed.");
            }
        } catch (Exception e) {
            TaskReporter.reportError(8, " SendBroadcast failed. e:" + e.getMessage());
            IrisLog.error(TAG, "task[" + info.irisId + "] SendBroadcast failed. e:" + e.getMessage());
        }
    }
}
