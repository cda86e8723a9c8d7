/*
 * Coordinates download callers: live callers sit in the static tasks map keyed by caller id, and a
 * caller missing from memory is rebuilt from its IrisInfoStore record. Removal and info lookups
 * that touch the store are posted to the SharedHandler worker thread, while the calling thread
 * waits up to five seconds on a latch. Permission checks go to the static HostPolicy, each with a
 * fixed result when it is unset. An ETag host blacklist is loaded from configuration at
 * construction and replaced whenever that key changes.
 */
package app.iris.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import config.api.ConfigChangeListener;
import app.download.iris.CallerInfo;
import app.download.iris.CallerManager;
import app.download.iris.DownloadRequest;
import app.download.iris.DownloadResponse;
import app.download.iris.IrisCaller;
import iris.download.CallerTask;
import iris.download.db.IrisInfo;
import iris.download.db.IrisInfoStore;
import app.net.dns.HostPolicy;

import com.google.gson.reflect.TypeToken;
import com.valdanor.basiccomponent.irisinterface.downloader.DownloadCallback;
import com.valdanor.core.ab.AbTest;
import com.valdanor.core.config.Configuration;
import com.valdanor.core.log.Logger;

import download.DownloadCore;
import download.listener.DownloadTask;
import download.core.IrisLog;
import com.valdanor.pinduoduo.foundation.util.JsonUtils;
import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;

public class DownloadManager implements CallerManager<DownloadRequest, DownloadResponse> {
    /**
     * Live callers keyed by caller id. No method here adds entries, and removeFromCache is the
     * only place that removes them. Several entries may hold one DownloadTask, which isSingleTask
     * checks for.
     */
    public static final ConcurrentHashMap<String, CallerTask> tasks = new ConcurrentHashMap<>();
    /**
     * Never assigned in this class; while it is null, each policy query below logs and returns its
     * fixed fallback.
     */
    public static HostPolicy strategy;
    public static final Runnable cleanupTask = CacheCleanTask.INSTANCE;
    /**
     * Hosts whose ETag is not checked; updateETagBlackList swaps in a whole new list rather than
     * editing this one.
     */
    public static CopyOnWriteArrayList<String> etagBlackList = new CopyOnWriteArrayList<>();

    public DownloadManager() {
        IrisLog.logSink = new IrisLogSink();
        // Only one cleanup mode is active. With the flow-control flag checked here off, the
        // cleanup is scheduled once, 5 seconds after construction; with it on, removeFromCache
        // posts it whenever the task map becomes empty.
        if (!AbTest.instance().isFlowControl("ab_iris_clean_cache_6460", false)) {
            SharedHandler.getInstance().workerHandler.handler.postDelayed(cleanupTask, 5000L);
        }
        // Reads the current value first, then listens for changes; an empty value leaves the
        // initial empty list in place.
        updateETagBlackList(Configuration.getInstance().getConfiguration("Iris.etag_check_black_list", ""));
        Configuration.getInstance().registerListener("Iris.etag_check_black_list", new ConfigChangeListener() {
            @Override
            public void onConfigChanged(@Nullable String key, @Nullable String oldValue, @Nullable String newValue) {
                // Guards against other keys, so only this key can replace the list.
                if (TextUtils.equals(key, "Iris.etag_check_black_list")) {
                    updateETagBlackList(newValue);
                }
            }
        });
    }

    @Nullable
    public static Context getContext() {
        HostPolicy policy = getStrategy();
        if (policy != null) {
            return policy.getContext();
        }
        return null;
    }

    @Nullable
    public static HostPolicy getStrategy() {
        if (strategy == null) {
            IrisLog.info("Iris.DownloadManager", "strategyClass is null!");
        }
        return strategy;
    }

    /**
     * Returns false when no strategy is set, so a missing policy denies the request.
     */
    public static boolean isAllowedDownloadAfterPauseAll(@Nullable String business) {
        HostPolicy policy = getStrategy();
        if (policy != null) {
            return policy.isTrustedHost(business);
        }
        IrisLog.error("Iris.DownloadManager", "isAllowedDownloadAfterPauseAll: Strategy is null.");
        return false;
    }

    /**
     * Decides whether a business may use priority 8 in updatePriority; false when no strategy is
     * set.
     */
    public static boolean isAllowedUseTopPriority(@Nullable String business) {
        HostPolicy policy = getStrategy();
        if (policy != null) {
            return policy.allowHost(business);
        }
        IrisLog.error("Iris.DownloadManager", "isAllowedUseTopPriority: Strategy is null.");
        return false;
    }

    /**
     * Returns false if any other caller, with a different irisId, holds an equal DownloadTask, so
     * the download is shared and removeCallerInfo must not cancel it. Example: callers A and B
     * share task T, so isSingleTask(A) finds B and returns false. It is synchronized on the class,
     * as removeFromCache is, so this scan never overlaps a removal made through that method. Any
     * exception yields false, which keeps the task running, and is reported with code 3.
     */
    public static synchronized boolean isSingleTask(@Nullable CallerTask callerTask) {
        boolean single = true;
        try {
            Iterator<Map.Entry<String, CallerTask>> it = tasks.entrySet().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                CallerTask value = it.next().getValue();
                if (value != null && !TextUtils.equals(value.info.irisId, callerTask.info.irisId)) {
                    DownloadTask downloadTask = value.task;
                    if (downloadTask != null && downloadTask.equals(callerTask.task)) {
                        single = false;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            IrisLog.error("Iris.DownloadManager", "check inner Task single error. e:" + e.getMessage());
            TaskReporter.reportError(3, "check inner Task single error. e:" + e.getMessage());
            single = false;
        }
        return single;
    }

    /**
     * Returns true only when the cached file is used by nobody else: exactly one store record
     * names this cacheFilename and no caller in tasks does. Example: a count of 1 with no
     * in-memory match gives true, and removeCallerInfo deletes the file; a count of 2 gives false,
     * and the file is kept.
     */
    public static boolean isFileNameConflict(@NonNull IrisInfo irisInfo) {
        int count = IrisInfoStore.getInstance().countWhere("cache_filename", irisInfo.cacheFilename);
        boolean noCallerUsesIt = true;
        boolean singleRecord = count == 1;
        Iterator<Map.Entry<String, CallerTask>> it = tasks.entrySet().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            CallerTask value = it.next().getValue();
            if (value != null && TextUtils.equals(value.info.cacheFilename, irisInfo.cacheFilename)) {
                noCallerUsesIt = false;
                break;
            }
        }
        return singleRecord && noCallerUsesIt;
    }

    /**
     * Whether downloader error codes are moved 100 below the codes of other modules.
     */
    public static boolean isOffsetEnabled() {
        return AbTest.instance().isFlowControl("ab_iris_error_code_offset", false);
    }

    /**
     * Unlike the permission checks, this returns true when no strategy is set, so a missing policy
     * does not block downloads.
     */
    public static boolean isNetworkAvailable() {
        HostPolicy policy = getStrategy();
        if (policy != null) {
            return policy.isEnabled();
        }
        IrisLog.error("Iris.DownloadManager", "isNetworkAvailable: Strategy is null.");
        return true;
    }

    /**
     * Returns false only for a URL whose parsed host is in the blacklist. HttpUrl.parse returns
     * null for a malformed URL, so host() throws and, as with a null url, the catch branch returns
     * true. An empty host also means the ETag is checked.
     */
    public static boolean needCheckETag(String url) {
        boolean needCheck;
        try {
            String itemValue = HttpUrl.parse(url.toString()).host();
            if (TextUtils.isEmpty(itemValue)) {
                needCheck = true;
            } else {
                needCheck = !etagBlackList.contains(itemValue);
                Logger.i("Iris.DownloadManager", "needCheckETag: host:%s needCheck:%s", itemValue, Boolean.valueOf(needCheck));
            }
        } catch (Exception e) {
            Logger.i("Iris.DownloadManager", "needCheckETag url:%s, error:%s", url, e);
            needCheck = true;
        }
        return needCheck;
    }

    /**
     * Removal runs in three stages. First the caller's progress listener is detached and its
     * DownloadTask cancelled, unless another caller shares it. Then the caller is dropped from
     * tasks. Last, the store record is deleted and, when nobody else uses it, the cached file. The
     * store stage runs even if the id was not in memory. Every exception is logged and swallowed,
     * so callers get no signal of failure.
     */
    public static void removeCallerInfo(@NonNull final String id) {
        try {
            if (TextUtils.isEmpty(id)) {
                IrisLog.error("Iris.DownloadManager", "remove error: id is empty.");
                return;
            }
            if (tasks.containsKey(id)) {
                CallerTask callerTask = tasks.get(id);
                if (callerTask != null) {
                    DownloadTask downloadTask = callerTask.task;
                    if (downloadTask != null) {
                        // Detached whether or not the task is shared, so the task no longer holds
                        // this caller's listener.
                        downloadTask.listenerBunch.removeListener(callerTask.progress);
                        if (isSingleTask(callerTask)) {
                            downloadTask.priority = 0;
                            DownloadCore.getInstance().dispatcher.cancel(downloadTask);
                        } else {
                            IrisLog.error("Iris.DownloadManager", "The task of this caller id:" + id + " not single.");
                        }
                    }
                }
                // Runs even when the entry's caller or task is null, so tasks never keeps an entry
                // for a removed id.
                removeFromCache(id);
            } else {
                IrisLog.error("Iris.DownloadManager", "The caller id:" + id + " on cache is null.");
            }
            IrisInfo irisInfo = IrisInfoStore.getInstance().getIrisInfo(id);
            if (irisInfo != null) {
                // Must be computed before removeIrisInfo and after removeFromCache. The count then
                // still includes this record, and the caller being removed is no longer seen in
                // tasks. If it ran after the delete, a file used only by this record would count 0
                // and would never be deleted.
                boolean isFileNameConflict = isFileNameConflict(irisInfo);
                if (IrisInfoStore.getInstance().removeIrisInfo(id) && isFileNameConflict) {
                    File file = irisInfo.getFile();
                    if (file != null && file.exists() && SensitiveApi.deleteFile(file)) {
                        // The core's task entry, keyed by innerId, is dropped only when the file
                        // was actually deleted.
                        DownloadCore.getInstance().taskMap.remove(irisInfo.innerId);
                        IrisLog.error("Iris.DownloadManager", "id:" + id + " delete file.");
                    } else {
                        IrisLog.error("Iris.DownloadManager", "id" + id + " file not exist or file delete failed.");
                    }
                }
                IrisLog.error("Iris.DownloadManager", "Remove IrisCallerInfo. id:" + id);
            } else {
                IrisLog.error("Iris.DownloadManager", "Don't find IrisCallerInfo. id:" + id);
            }
        } catch (Exception e) {
            IrisLog.error("Iris.DownloadManager", "RemoveCallerInfo error. e:" + e.getMessage());
        }
    }

    /**
     * Synchronized together with isSingleTask. With the flow-control flag on, the cleanup task is
     * posted to the worker each time this removal leaves the map empty.
     */
    public static synchronized void removeFromCache(@NonNull String id) {
        tasks.remove(id);
        if (AbTest.instance().isFlowControl("ab_iris_clean_cache_6460", false) && tasks.isEmpty()) {
            SharedHandler.getInstance().post(cleanupTask);
        }
    }

    /**
     * Replaces the blacklist only on success; an empty string, JSON that parses to null, or a
     * parse error leaves the current list in place. Expects a JSON array of host strings, which
     * needCheckETag compares to HttpUrl.host() with equals.
     */
    public final void updateETagBlackList(String json) {
        if (TextUtils.isEmpty(json)) {
            Logger.i("Iris.DownloadManager", "updateETagBlackList is empty return");
            return;
        }
        Logger.i("Iris.DownloadManager", "updateETagBlackList:" + json);
        try {
            CopyOnWriteArrayList copyOnWriteArrayList = (CopyOnWriteArrayList) JsonUtils.gson.fromJson(json, new TypeToken<CopyOnWriteArrayList<String>>() {
            }.getType());
            if (copyOnWriteArrayList != null) {
                etagBlackList = copyOnWriteArrayList;
            }
        } catch (Exception e) {
            Logger.i("Iris.DownloadManager", "updateETagBlackList error:" + e);
        }
    }

    @Override
    public boolean updatePriority(@NonNull String id, int priority) {
        boolean updated = false;
        // Priority updates run only when the flow-control flag is on.
        if (!AbTest.instance().isFlowControl("ab_iris_update_priority_enabled", false)) {
            IrisLog.error("Iris.DownloadManager", "update iris Priority not hit ab. return");
            return false;
        } else if (TextUtils.isEmpty(id)) {
            IrisLog.error("Iris.DownloadManager", "updateIrisPriority: id is empty, return.");
            return false;
        } else if (priority == 0 || priority == 2 || priority == 4 || priority == 8) {
            // Only in-memory callers can be updated; an id known only to the store yields false
            // without the result log.
            CallerTask callerTask = tasks.get(id);
            if (callerTask != null) {
                try {
                    // Top priority (8) is reserved for businesses allowed by the strategy.
                    if (8 != priority || isAllowedUseTopPriority(callerTask.info.business)) {
                        DownloadTask downloadTask = callerTask.task;
                        if (downloadTask != null) {
                            // A false result is taken, as the log says, to mean the task is not in
                            // the dispatcher's queue. The value is then set on the caller info and
                            // task directly, and the update still counts as success.
                            if (!DownloadCore.getInstance().dispatcher.updateIrisPriority(downloadTask, priority, false)) {
                                IrisLog.error("Iris.OkDownloadCaller", "task not in queue. set irisPriority to cache.");
                                callerTask.info.irisPriority = priority;
                                callerTask.task.irisPriority = priority;
                            }
                            updated = true;
                        } else {
                            IrisLog.error("Iris.OkDownloadCaller", "DownloadTask is null, update irisPriority failed.");
                        }
                    } else {
                        IrisLog.error("Iris.OkDownloadCaller", "task[" + callerTask.info.irisId + "] business:" + callerTask.info.business + " not allowed use top priority.");
                    }
                } catch (Exception e) {
                    String errorMessage = "update IrisPriority error:" + Log.getStackTraceString(e);
                    IrisLog.error("Iris.OkDownloadCaller", errorMessage);
                    TaskReporter.reportError(2, errorMessage);
                }
                IrisLog.error("Iris.DownloadManager", "updateIrisPriority: the caller with id:" + id + " update new IrisPriority:" + priority + " result:" + updated);
            }
            return updated;
        } else {
            IrisLog.error("Iris.DownloadManager", "updateIrisPriority: newIrisPriority is illegal. newIrisPriority:" + priority + ", return");
            return false;
        }
    }

    @Override
    @NonNull
    public IrisCaller<DownloadResponse> newCaller(@NonNull DownloadRequest downloadRequest) {
        // Builds a fresh caller on every call; this method does not put it into tasks.
        return new CallerTask(downloadRequest);
    }

    @Override
    public void remove(@NonNull final String id) {
        try {
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            SharedHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    DownloadManager.removeCallerInfo(id);
                    countDownLatch.countDown();
                }
            });
            if (!countDownLatch.await(5L, TimeUnit.SECONDS)) {
                IrisLog.info("Iris.DownloadManager", "remove cost too much time, check this." + id);
            }
        } catch (Exception e) {
            IrisLog.error("Iris.DownloadManager", "remove task:" + id + " error:" + e.getMessage());
        }
    }

    @Override
    public boolean resume(@NonNull String id, @Nullable DownloadCallback<DownloadResponse> downloadCallback) {
        try {
            IrisCaller<DownloadResponse> irisCaller = getCaller(id);
            if (irisCaller == null) {
                return false;
            }
            irisCaller.start(downloadCallback);
            return true;
        } catch (Exception e) {
            IrisLog.error("Iris.DownloadManager", "resume id:" + id + " error. e:" + e.getMessage());
            return false;
        }
    }

    @Override
    @Nullable
    public CallerInfo getInfo(@NonNull final String id) {
        IrisCaller<DownloadResponse> caller;
        try {
            boolean inTime = true;
            if (TextUtils.isEmpty(id)) {
                IrisLog.error("Iris.DownloadManager", "getIrisCallerInfo error: id is empty.");
                return null;
            }
            final boolean isFlowControl = AbTest.instance().isFlowControl("ab_iris_get_caller_in_handler_5810", true);
            // With this flag off, a live caller is answered directly on the calling thread.
            // Otherwise, and for ids not in memory, the lookup goes to the worker thread.
            if (!isFlowControl && (caller = tasks.get(id)) != null) {
                return caller.getInfo();
            }
            // The lookup runs on the worker thread; wait for it at most five seconds.
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            // Carries the result out of the runnable. It stays empty when the runnable throws, and
            // it holds null when the id is found nowhere.
            final ArrayList arrayList = new ArrayList();
            SharedHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // With the flag on, the in-memory check also runs on the worker, so it
                        // comes after any removal already posted there.
                        IrisCaller<DownloadResponse> memoryCaller = isFlowControl ? DownloadManager.tasks.get(id) : null;
                        if (memoryCaller != null) {
                            arrayList.add(memoryCaller.getInfo());
                            return;
                        }
                        CallerInfo callerInfo = null;
                        IrisInfo irisInfo = IrisInfoStore.getInstance().getIrisInfo(id);
                        if (irisInfo != null) {
                            // A record left in status 1 or 2 is set to status 4 before any info is
                            // built from it.
                            if (irisInfo.status == 2 || irisInfo.status == 1) {
                                IrisLog.error("Iris.DownloadManager", "find id:" + id + " status is :" + irisInfo.status + " adjust to Pause.");
                                irisInfo.setStatus(4);
                            }
                            // With this flag off, callerInfo stays null even when the record
                            // exists.
                            if (AbTest.instance().isFlowControl("ab_iris_remove_if_file_not_exists_5810", true)) {
                                File file = irisInfo.getFile();
                                // A record whose file is missing or empty is removed through
                                // removeCallerInfo on this same worker thread, and null is
                                // returned for it.
                                if (file == null || !file.exists() || file.length() <= 0) {
                                    IrisLog.error("Iris.DownloadManager", "File not exists or length is null");
                                    DownloadManager.removeCallerInfo(irisInfo.irisId);
                                } else {
                                    callerInfo = irisInfo.toDownloadRequest();
                                }
                            }
                        }
                        arrayList.add(callerInfo);
                    } catch (Exception e) {
                        IrisLog.error("Iris.DownloadManager", "id:" + id + " getIrisCallerInfo error. e:" + e.getMessage());
                    } finally {
                        countDownLatch.countDown();
                    }
                }
            });
            inTime = !countDownLatch.await(5L, TimeUnit.SECONDS) ? false : inTime;
            if (!inTime) {
                IrisLog.info("Iris.DownloadManager", "getIrisCallerInfo timeout");
            }
            if (arrayList.isEmpty()) {
                return null;
            }
            return (CallerInfo) arrayList.get(0);
        } catch (Exception e) {
            IrisLog.error("Iris.DownloadManager", "id:" + id + " getIrisCallerInfo error. e:" + e.getMessage());
            return null;
        }
    }

    @Nullable
    public IrisCaller<DownloadResponse> getCaller(@NonNull String id) {
        if (TextUtils.isEmpty(id)) {
            IrisLog.error("Iris.DownloadManager", "id is:" + id + " return null.");
            return null;
        }
        IrisCaller<DownloadResponse> irisCaller = tasks.get(id);
        if (irisCaller == null) {
            try {
                IrisInfo irisInfo = IrisInfoStore.getInstance().getIrisInfo(id);
                if (irisInfo != null) {
                    irisCaller = new CallerTask(irisInfo);
                } else {
                    IrisLog.error("Iris.DownloadManager", "id:" + id + " info is null");
                }
            } catch (Throwable th) {
                IrisLog.error("Iris.DownloadManager", "getCaller failed. e:" + th.getMessage());
            }
        } else {
            IrisLog.error("Iris.DownloadManager", "task:[" + id + "] found in memory.");
        }
        return irisCaller;
    }
}
