/*
 * Collects requests to check component updates, sends them to the update service in batches, and
 * calls each requester back once its component is downloaded, reported as not updated, or failed.
 * fetch moves work to a pool thread and drops components that a file separate patch serves from a
 * debugger directory. It passes the rest to execute, which skips components whose local version
 * matches a configured version, queues the others in newOriginCompBizTypeMap and records each
 * listener in compInfosMap. Queued entries are drained either at once or by a delayed handler
 * message when the previous request was too recent, then merged per component and sent by
 * newInnerExecute. Results from the client callback, onCompDownload and onCompFinishUpdate end in
 * onCompFetched, which posts each waiting listener to smartExecutor and removes the component's
 * entry so it is answered once.
 */
package com.valdanor.pinduoduo.arch.vita.inner;

import android.app.PddActivityThread;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.IConfigCenter;
import com.valdanor.pinduoduo.arch.vita.IFetcherListener;
import com.valdanor.pinduoduo.arch.vita.IFileSeparatePatch;
import com.valdanor.pinduoduo.arch.vita.IFileSeparatePatchManager;
import com.valdanor.pinduoduo.arch.vita.IForeground;
import com.valdanor.pinduoduo.arch.vita.IVitaDebugger;
import com.valdanor.pinduoduo.arch.vita.IVitaFileManager;
import com.valdanor.pinduoduo.arch.vita.VitaManager;
import com.valdanor.pinduoduo.arch.vita.VitaManagerImpl;
import com.valdanor.pinduoduo.arch.vita.client.FetchReq;
import com.valdanor.pinduoduo.arch.vita.client.FetchResp;
import com.valdanor.pinduoduo.arch.vita.client.RemoteComponentInfo;
import com.valdanor.pinduoduo.arch.vita.client.UpdateComp;
import com.valdanor.pinduoduo.arch.vita.client.VitaClient;
import com.valdanor.pinduoduo.arch.vita.constants.VitaConstants;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.fetch.VitaFetchMonitor;
import com.valdanor.pinduoduo.arch.vita.fs.index.IndexComponentManager;
import com.valdanor.pinduoduo.arch.vita.fs.local.LocalCompInfoManager;
import com.valdanor.pinduoduo.arch.vita.model.CompDownloadInfo;
import com.valdanor.pinduoduo.arch.vita.model.FetchCompInfo;
import com.valdanor.pinduoduo.arch.vita.model.FetchRequestInfo;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;
import com.valdanor.pinduoduo.arch.vita.module.FirstHitManager;
import com.valdanor.pinduoduo.arch.vita.module.LowPower;
import com.valdanor.pinduoduo.arch.vita.module.VitaFetcher;
import com.valdanor.pinduoduo.arch.vita.so.VirtualVersions;
import com.valdanor.pinduoduo.arch.vita.utils.ABUtils;
import com.valdanor.pinduoduo.arch.vita.utils.CompIdUtils;
import com.valdanor.pinduoduo.arch.vita.utils.Lists;
import com.valdanor.pinduoduo.arch.vita.utils.Maps;
import com.valdanor.pinduoduo.arch.vita.utils.ReportUtil;
import com.valdanor.pinduoduo.arch.vita.utils.SafeUtils;
import com.valdanor.pinduoduo.arch.vita.utils.VitaUtils;
import com.valdanor.pinduoduo.basekit.commonutil.AppUtils;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.scheduling.TaskQueue;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.HandlerBuilder;
import com.valdanor.pinduoduo.threadpool.SubThreadBiz;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;
import com.valdanor.pinduoduo.vita.comp.task.PatchResultCallback;

import java.util.Objects;
import app.util.StringHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Registers itself with the vita manager's inner component update listeners in the constructor;
 * the overridden download and finish callbacks carry those events back into compInfosMap.
 */
public class VitaFetcherImpl extends VitaUpdaterImpl implements VitaFetcher, VitaManager.OnInnerCompUpdateListener {
    private static final String TAG = "Vita.VitaFetcherImpl";
    /**
     * Sequence number for sent requests, starting at 1 and taken once per request in
     * newInnerExecute; the same index goes on the start_check_update and check_update_result
     * events of that request so the two can be matched.
     */
    private static final AtomicInteger sRequestIndex = new AtomicInteger(1);

    /**
     * 更新接口地址
     */
    public static final String UPDATE_API_PATH = "/api/app/v1/component/manual/query";

    /**
     * Config key read once in the constructor for the minimum gap in milliseconds between two
     * requests; the value must parse as an int or the default stays.
     */
    private static final String KEY_REQUEST_DELAY_TIME = "vita.sub_component_request_delay_1090";
    private static final int DEFAULT_REQUEST_DELAY_TIME = 1000;


    /**
     * Minimum gap in milliseconds between sent requests; it starts from config and is replaced by
     * the delay carried in each successful response, so the server can widen or narrow the
     * throttle window.
     */
    private int requestDelayTime = DEFAULT_REQUEST_DELAY_TIME;

    /**
     * Message code for the delayed batch send; execute removes any pending one before scheduling,
     * so at most one delayed send is queued at a time.
     */
    private static final int FETCH_TARGET_COMPONENT = -1000;


    /**
     * Wall clock time of the last sent request; -1 means none was sent yet, and execute only
     * throttles when this is positive, so the first request always goes out at once.
     */
    private long lastRequestTime = -1;
    /**
     * Work handler whose callback drains the queue when a delayed FETCH_TARGET_COMPONENT message
     * fires.
     */
    private final ThreadHandler pddHandler;

    @NonNull
    private final LocalCompInfoManager localCompInfoManager;
    /**
     * Runs first hit processing on the component ids left after interception in fetch.
     */
    @NonNull
    private final FirstHitManager firstHitManager;
    /**
     * Parsed in the constructor from a config JSON object mapping a key to a count.
     */
    @Nullable
    private Map<String, Integer> recoveryMaxCountMap;
    /**
     * Supplies component directories; a non-empty one makes interceptScanComp answer a file
     * separate component locally instead of asking the server.
     */
    @NonNull
    private final IVitaDebugger vitaDebugger;
    /**
     * Decides which component ids are handled as file separate patches and hands out their patch
     * objects.
     */
    @NonNull
    private final IFileSeparatePatchManager fileSeparatePatchManager;
    /**
     * Sub-thread queue on which listener callbacks run, so onFetchEnd is not called inside the
     * synchronized onCompFetched.
     */
    private final TaskQueue smartExecutor;

    /**
     * Pending work: each key is the list of component keys queued by one execute call and the
     * value holds that call's biz type, start time and priority flags. ArrayList keys compare by
     * content, so two calls queuing equal lists share one entry and the later FetchCompInfo
     * replaces the earlier one. The map is emptied only through getNewTempCompBizTypeMap.
     */
    private final Map<Collection<String>, FetchCompInfo> newOriginCompBizTypeMap = new ConcurrentHashMap<>();

    private final Map<String, Integer> recoveryMaxCountLocalMap = new ConcurrentHashMap<>();

    /**
     * Wires the inherited updater state, builds the delayed-send handler, reads the throttle and
     * recovery configs and registers for inner update events; the handler must exist before any
     * execute call can schedule a delayed send.
     */
    public VitaFetcherImpl(@NonNull IVitaFileManager vitaFileManager,
                           @NonNull VirtualVersions virtualVersions,
                           @NonNull IForeground foreground,
                           @NonNull IndexComponentManager indexComponentManager,
                           @Nullable LowPower lowPower,
                           @NonNull IConfigCenter configCenter,
                           @NonNull LocalCompInfoManager localCompInfoManager,
                           @NonNull FirstHitManager firstHitManager,
                           @NonNull IVitaDebugger vitaDebugger,
                           @NonNull IFileSeparatePatchManager fileSeparatePatchManager) {
        super(vitaFileManager, virtualVersions, foreground, indexComponentManager, lowPower, configCenter);
        this.localCompInfoManager = localCompInfoManager;
        this.firstHitManager = firstHitManager;
        this.vitaDebugger = vitaDebugger;
        this.fileSeparatePatchManager = fileSeparatePatchManager;
        HandlerBuilder builder = new HandlerBuilder(HandlerBuilder.HandlerType.Work, ThreadBiz.BS);
        // Only FETCH_TARGET_COMPONENT is handled here; returning false lets other message codes
        // pass on. The delayed path sends with downloadImmediately false and priority 2, and on
        // failure it answers every queued component with FAIL, so listeners registered in execute
        // still get a callback.
        builder.callback = msg -> {
            int what = msg.what;
            if (FETCH_TARGET_COMPONENT == what) {
                Logger.i(TAG, "Receive Message FETCH_TARGET_COMPONENT. %d", what);
                // Takes and clears every queued entry, including entries added by calls made while
                // the message was pending.
                Map<Collection<String>, FetchCompInfo> needUpdateMap = getNewTempCompBizTypeMap();
                try {
                    Pair<Boolean, IFetcherListener.ResultInfo> pair = newInnerExecute(needUpdateMap, false, 2);
                    if (!pair.first) {
                        // getNewAllCompIds flattens the drained batch, so every component in it
                        // gets FAIL with the reason returned by newInnerExecute.
                        invokeOnFetchListener(false, pair.second, getNewAllCompIds(needUpdateMap), null);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, String.format("fetch components error: %s", e.getMessage()), e);
                    invokeOnFetchListener(false, new IFetcherListener.ResultInfo(IFetcherListener.ResultType.EXCEPTION_PROTECTION,
                            String.valueOf(e.getMessage())), getNewAllCompIds(needUpdateMap), null);
                }
                return true;
            }
            return false;
        };
        pddHandler = builder.build();
        // A missing key yields the default string; a non-numeric value throws
        // NumberFormatException, which is logged, and requestDelayTime stays 1000.
        String delayTimeStr = configCenter.getConfiguration(KEY_REQUEST_DELAY_TIME, String.valueOf(DEFAULT_REQUEST_DELAY_TIME));
        try {
            if (!TextUtils.isEmpty(delayTimeStr)) {
                requestDelayTime = Integer.parseInt(delayTimeStr);
            }
        } catch (Exception e) {
            Logger.e(TAG, String.format("VitaFetcherImpl parse requestDelayTime error. delayTimeStr: %s", delayTimeStr), e);
        }
        // From here on, update events for the components this object queues flow back through its
        // listener callbacks into compInfosMap.
        VitaContext.getVitaManager().addOnInnerCompUpdateListener(this);
        String maxCountConfigStr = configCenter.getConfiguration("component.component_recovery_max_count", "{}");
        recoveryMaxCountMap = (Map<String, Integer>) SafeUtils.fromJson(new Gson(), maxCountConfigStr, new TypeToken<Map<String, Integer>>() {
        }.getType());
        // Listener callbacks posted in onCompFetched run on this sub-thread queue.
        smartExecutor = ThreadPoolDelegate.Holder.INSTANCE.getSubThreadHandler(SubThreadBiz.VitaFetcher);
    }

    /**
     * Waiting requests per component key, in registration order. Lists are synchronized;
     * registerFetcherListener appends and onCompFetched removes the whole list, so a later result
     * for the same key finds nothing and no listener is called twice. The first entry's startTime
     * feeds the repeat filter in execute.
     */
    private final Map<String, List<FetchRequestInfo>> compInfosMap = new ConcurrentHashMap<>();

    /**
     * Stamps download timings on every request waiting for the downloaded component and sends a
     * download_callback_result report for each; the listeners themselves are answered later in
     * onCompFetched. Example: downloadTime 900 ms with downloadNetTime 700 ms gives
     * downloadWaitTime 200; a net time larger than the total is clamped to 0.
     */
    @Override
    public synchronized void onCompDownload(@NonNull CompDownloadInfo downloadInfo, boolean isDowngrade, boolean isDiffMode, @NonNull String diffMode) {
        if (TextUtils.isEmpty(downloadInfo.remoteInfo.uniqueName)) {
            Logger.e(TAG, "uniqueName is invalid");
            return;
        }
        // Captured once so every listener of this component gets the same callback time, which
        // later ends downloadTime and starts patchTime.
        long downloadCallbackResultTime = System.currentTimeMillis();
        List<FetchRequestInfo> listeners = compInfosMap.get(downloadInfo.remoteInfo.uniqueName);
        if (listeners != null && listeners.size() > 0) {
            for (FetchRequestInfo info : listeners) {
                if (info != null) {
                    Map<String, String> tags = Maps.create("eventType", "download_callback_result").put("compId", CompIdUtils.getCompId(downloadInfo.remoteInfo.uniqueName)).put("isHighPriority", info.downloadImmediately ? "1" : "0")
                            .put("taskPriority", String.valueOf(VitaConstants.DownloadPriority.getTaskPriority(info.downloadPriority)))
                            .put("isDowngrade", String.valueOf(isDowngrade))
                            .put("isDiff", String.valueOf(isDiffMode))
                            .put("compressType", diffMode).put("downloaderJump",  String.valueOf(true))
                            .put("processName", AppUtils.getProcessName(PddActivityThread.currentApplication().getApplicationContext()))
                            .put("isBackgroud", String.valueOf(foreground.isBackground())).put("isFirst", String.valueOf(info.isFirstUpdate(downloadInfo.remoteInfo.uniqueName)))
                            .put("isV3Update", String.valueOf(downloadInfo.remoteInfo.isV3Comp))
                            .map();
                    String oldVersion = downloadInfo.localVersion == null ? "" : downloadInfo.localVersion;
                    String newVersion = downloadInfo.remoteInfo.version == null ? "" : downloadInfo.remoteInfo.version;
                    // costTime is measured from each request's own startTime, so listeners that
                    // joined at different moments report different values.
                    ReportUtil.report("manual_update", tags, Maps.create("oldVersion", oldVersion).put("newVersion", newVersion).map(), null, Maps.create("costTime", downloadCallbackResultTime - info.startTime).map());
                    info.downloadCallbackResultTime = downloadCallbackResultTime;
                    info.downloadWaitTime = Math.max(0, (downloadInfo.downloadTime - downloadInfo.downloadNetTime));
                    info.downloadNetTime = downloadInfo.downloadNetTime;
                    info.downloadIsJumpSuspend = downloadInfo.downloadIsJumpSuspend;
                    info.downloadIsBgSuspend = downloadInfo.downloadIsBgSuspend;
                    info.isDowngrade = isDowngrade;
                    // Recorded for the final biz_callback_result report, which only adds the
                    // download stage when downloadCallbackResultTime is non-zero.
                    info.currentStatus = "download_callback_result";
                }
            }
        }
    }

    /**
     * Turns a finished batch into per-key callbacks: true maps to SUCCESS, false to FAIL, and the
     * same resultInfo object is passed for every key.
     */
    @Override
    public void onCompFinishUpdate(@NonNull List<String> compKeyList, boolean result, @Nullable IFetcherListener.ResultInfo resultInfo) {
        for (String key : compKeyList) {
            onCompFetched(key, result ? IFetcherListener.UpdateResult.SUCCESS : IFetcherListener.UpdateResult.FAIL, resultInfo);
        }
    }

    /**
     * True as soon as any waiting request for the key asked for an immediate download; false when
     * no request is registered.
     */
    @Override
    public synchronized boolean getDownloadImmediately(@NonNull String compKey) {
        List<FetchRequestInfo> listeners = compInfosMap.get(compKey);
        if (listeners != null && listeners.size() > 0) {
            for (FetchRequestInfo info : listeners) {
                if (info != null && info.downloadImmediately) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Combines the waiting requests' priorities: 8 wins at once, otherwise the largest value seen,
     * never below 2. Example: requests with 2 and 5 give 5; 5 then 8 gives 8; no registered
     * request gives 2.
     */
    @Override
    public synchronized int getDownloadPriority(@NonNull String compKey) {
        int downloadPriority = 2;
        List<FetchRequestInfo> listeners = compInfosMap.get(compKey);
        if (listeners != null && listeners.size() > 0) {
            for (FetchRequestInfo info : listeners) {
                if (info != null && info.downloadPriority == 8) {
                    return 8;
                }
                if (info != null) {
                    downloadPriority = Math.max(info.downloadPriority, downloadPriority);
                }
            }
        }
        return downloadPriority;
    }

    /**
     * Applies the flag to every waiting request for the key and keeps priority in step, 8 when
     * immediate and 2 otherwise, so getDownloadPriority and getDownloadImmediately agree
     * afterwards. With no registered request nothing changes and nothing is logged.
     */
    @Override
    public synchronized void setDownloadImmediately(@NonNull String compKey, boolean downloadImmediately) {
        List<FetchRequestInfo> listeners = compInfosMap.get(compKey);
        if (listeners != null && listeners.size() > 0) {
            for (FetchRequestInfo info : listeners) {
                if (info != null) {
                    info.downloadImmediately = downloadImmediately;
                    info.downloadPriority = downloadImmediately ? 8 : 2;
                }
            }
            Logger.d(TAG, "set download immediately success, compKey is %s, immediateDownload is %b", compKey, downloadImmediately);
        }
    }

    /**
     * Answers a set of component ids from a request-level outcome. With checkSuccess false every
     * id gets FAIL with the given resultInfo; with true only ids absent from downloadingComps are
     * answered, and downloading ones are left waiting for their download result.
     */
    private void invokeOnFetchListener(boolean checkSuccess, @NonNull IFetcherListener.ResultInfo resultInfo, @NonNull Set<String> compIds, @Nullable List<CompDownloadInfo> downloadingComps) {
        for (String compId : compIds) {
            if (null == compId) {
                continue;
            }

            if (!checkSuccess) {
                Logger.w(TAG, "failed:%s", resultInfo.errorMsg);
                onCompFetched(compId, IFetcherListener.UpdateResult.FAIL, resultInfo);
            } else {
                CompDownloadInfo comp = findComp(compId, downloadingComps);
                // 若服务端没有此组件，或者组件已经是最新版本了。
                if (null == comp) {
                    // 本地无版本时按失败回调
                    if (TextUtils.equals(vitaFileManager.getVersion(compId), "0.0.0") && ABUtils.isNoUpdateLocalNullSwitch()) {
                        onCompFetched(compId, IFetcherListener.UpdateResult.FAIL,
                                new IFetcherListener.ResultInfo(IFetcherListener.ResultType.NO_UPDATE_LOCAL_NULL,
                                        "local no version, remote no version"));
                    } else {
                        onCompFetched(compId, IFetcherListener.UpdateResult.NO_UPDATE,
                                new IFetcherListener.ResultInfo(IFetcherListener.ResultType.NO_UPDATE_API,
                                        resultInfo.errorMsg));
                    }
                }
            }
        }
    }

    /**
     * 判断返回的componentKey信息中是否含有componentKey对应的组件
     */
    @Nullable
    private CompDownloadInfo findComp(String componentKey, List<CompDownloadInfo> components) {
        if (components == null) {
            return null;
        }

        // Matching is by the remote unique name; null entries are skipped and the first match
        // wins.
        for (CompDownloadInfo info : components) {
            if (info != null
                    && Objects.equals(componentKey, info.remoteInfo.uniqueName)) {
                return info;
            }
        }
        return null;
    }


    /**
     * Answers every request waiting for compKey and then drops them. The lock makes lookup,
     * posting and removal one step against registerFetcherListener, so a request registered
     * concurrently is either answered now or left for the next result. Empty keys are ignored
     * without touching file separate patches.
     */
    private synchronized void onCompFetched(String compKey, IFetcherListener.UpdateResult result, IFetcherListener.ResultInfo resultInfo) {
        if (TextUtils.isEmpty(compKey)) {
            return;
        }
        // The file separate notification runs first and may rewrite resultInfo in place, so the
        // listeners posted below see the rewritten fields.
        fileSeparateCompFetched(compKey, result, resultInfo);
        List<FetchRequestInfo> listeners = compInfosMap.get(compKey);
        if (listeners != null && listeners.size() > 0) {
            for (FetchRequestInfo info : listeners) {
                if (info != null) {
                    final String finalCompKey = compKey;
                    final IFetcherListener.UpdateResult finalResult = result;
                    final IFetcherListener.ResultInfo finalResultInfo = resultInfo;
                    // Each listener is posted to smartExecutor in registration order and runs
                    // outside this lock.
                    smartExecutor.post("VitaFetcherImpl#onCompFetched", new Runnable() {
                        @Override
                        public void run() {
                            onCompFetched(finalCompKey, finalResult, finalResultInfo, info);
                        }
                    });
                }
            }
            // Removal follows the posting directly, so results arriving later for this key find no
            // list and call no listener.
            compInfosMap.remove(compKey);
            Logger.i(TAG, "invoke and remove IFetcherListener for comp: %s; result: %s, listener size: %d", compKey, result, listeners.size());
        }
    }

    /**
     * Acts only for components handled by a file separate patch. If the local component is still
     * being patched, resultInfo is changed in place to SUCCESS with no message, so any caller
     * holding the same object sees those values; the change to result stays local to this call.
     * The cast needs the manager from VitaContext to be a VitaManagerImpl.
     */
    private void fileSeparateCompFetched(String compKey, IFetcherListener.UpdateResult result, IFetcherListener.ResultInfo resultInfo) {
        if (!fileSeparatePatchManager.isFileSeparatePatchCompId(compKey)) {
            return;
        }

        LocalComponentInfo localComponentInfo = vitaFileManager.getLocalComponent(compKey);
        if (localComponentInfo != null && localComponentInfo.isFileSeparatePatching) {
            result = IFetcherListener.UpdateResult.SUCCESS;
            resultInfo.resultType = IFetcherListener.ResultType.SUCCESS;
            resultInfo.errorMsg = null;
        }
        ((VitaManagerImpl) VitaContext.getVitaManager()).fileSeparatePatchCompUpdated(compKey, result, resultInfo.errorMsg);
    }

    /**
     * Delivers one outcome to one request: reports biz_callback_result, calls onFetchEnd, then
     * reports finish_biz_callback with the callback's own duration; requests without a listener
     * get no reports. Example: startTime 1000, checkUpdateResultTime 1300 and
     * downloadCallbackResultTime 2100 give checkTime 300 and downloadTime 800; negative
     * differences are clamped to 0.
     */
    private void onCompFetched(String compKey, IFetcherListener.UpdateResult result, IFetcherListener.ResultInfo resultInfo, FetchRequestInfo info) {
        if (info.listener != null) {
            reportManualUpdate(compKey, result, resultInfo, info);
            // elapsedRealtime times only onFetchEnd, so wall clock changes do not affect
            // cbCostTime.
            long startTime = SystemClock.elapsedRealtime();
            long checkTime = Math.max(0, info.checkUpdateResultTime - info.startTime);
            long downloadTime = Math.max(0, info.downloadCallbackResultTime - info.checkUpdateResultTime);
            info.listener.onFetchEnd(new IFetcherListener.FetchEndInfo(compKey, result, resultInfo.errorMsg, resultInfo.resultType, checkTime, downloadTime));
            long cbCostTime = SystemClock.elapsedRealtime() - startTime;
            Logger.i(TAG, "%s callback cost time is %d", compKey, cbCostTime);
            reportManualUpdate(compKey, System.currentTimeMillis() - info.startTime, cbCostTime, info.downloadImmediately, info.downloadPriority, info.isFirstUpdate(compKey));
        }
    }


    /**
     * 回调请求中未进入下载列表的组件
     */
    private void invokeOnVitaClientFetchSuccess(@NonNull FetchReq fetchReq, @Nullable List<CompDownloadInfo> downloadingComps) {
        // Only components missing from the downloading list are answered here; those being
        // downloaded stay registered in compInfosMap for their download result.
        for (UpdateComp updateComp : fetchReq.getComponents()) {
            CompDownloadInfo downloadingComp = findUpdateCompInDownloadingList(updateComp, downloadingComps);
            // 若服务端没有此组件，或者组件已经是最新版本了。
            if (null == downloadingComp) {
                // 本地无版本时按失败回调
                if (TextUtils.equals(vitaFileManager.getVersion(updateComp.name), "0.0.0") && ABUtils.isNoUpdateLocalNullSwitch()) {
                    onCompFetched(updateComp.name, IFetcherListener.UpdateResult.FAIL,
                            new IFetcherListener.ResultInfo(IFetcherListener.ResultType.NO_UPDATE_LOCAL_NULL,
                                    "local no version, remote no version"));
                } else {
                    onCompFetched(updateComp.name, IFetcherListener.UpdateResult.NO_UPDATE,
                            new IFetcherListener.ResultInfo(IFetcherListener.ResultType.NO_UPDATE_API, ""));
                }
            }
        }
    }

    /**
     * Any non-zero client status fails every component of the request with API_RESULT_ERROR and
     * carries the status in the error message.
     */
    private void invokeOnVitaClientFetchFail(@NonNull FetchReq fetchReq, int status) {
        for (UpdateComp updateComp : fetchReq.getComponents()) {
            // 报错组件
            onCompFetched(updateComp.name, IFetcherListener.UpdateResult.FAIL,
                    new IFetcherListener.ResultInfo(IFetcherListener.ResultType.API_RESULT_ERROR,
                            StringHelper.concatInt("error code: ", status)));
        }
    }

    /**
     * Matches by name; a null downloadingComps means nothing is downloading, so every component
     * counts as not found.
     */
    private CompDownloadInfo findUpdateCompInDownloadingList(@NonNull UpdateComp updateComp, @Nullable List<CompDownloadInfo> downloadingComps) {
        if (downloadingComps == null) {
            return null;
        }

        for (CompDownloadInfo downloadingComp : downloadingComps) {
            if (TextUtils.equals(downloadingComp.remoteInfo.uniqueName, updateComp.name)) {
                return downloadingComp;
            }
        }
        return null;
    }


    /**
     * Returns at once; all work runs on a BS pool thread. Interception runs first, so reports,
     * first hit processing and execute only see the remaining components. An exception from
     * execute is only logged and does not reach the listener.
     */
    @Override
    public void fetch(@NonNull final FetchRequestInfo fetchRequestInfo) {
        ThreadPoolDelegate.Holder.INSTANCE.threadPool.execute(ThreadBiz.BS, "VitaFetcherImpl#fetch", new Runnable() {
            @Override
            public void run() {
                VitaFetchMonitor.monitorFetch(fetchRequestInfo);
                // Stays empty when the request has no ids, in which case execute still runs with
                // an empty list.
                ArrayList<String> interceptScanComps = new ArrayList<>();
                interceptScanComp(fetchRequestInfo.getCompIds(), interceptScanComps);
                reportManualUpdate(interceptScanComps, fetchRequestInfo.getBizType(), fetchRequestInfo);
                firstHitManager.compFirstHitProcess(interceptScanComps);
                try {
                    final List<String> updateComps = new ArrayList<>(interceptScanComps);
                    Logger.i(TAG, "fetch latest comps immediately for %s", updateComps);
                    execute(updateComps, fetchRequestInfo.getBizType(), fetchRequestInfo);
                } catch (Exception e) {
                    Logger.e(TAG, "fetch latest comps exception", e);
                }
            }
        });
    }

    /**
     * Copies compIds into targetList, then removes each id that a file separate patch owns and for
     * which the debugger returns a component directory. Such a component is reported to its patch
     * as updated to that directory with version 0.0.0 and SUCCESS, so it is never requested from
     * the server. A null or empty compIds or a null targetList leaves targetList untouched.
     */
    private void interceptScanComp(List<String> compIds, List<String> targetList) {
        if (compIds == null || compIds.size() <= 0 || targetList == null) {
            Logger.i(TAG, "compIdList is empty");
            return;
        }
        targetList.addAll(compIds);
        for (String compId : compIds) {
            if (compId == null) {
                continue;
            }
            if (fileSeparatePatchManager.isFileSeparatePatchCompId(compId) && !TextUtils.isEmpty(vitaDebugger.getComponentDir(compId))) {
                // 记录FileSeparatePatch任务，调用onCompUpdated通知业务所有操作执行完毕并且本次不需要更新文件分离组件
                IFileSeparatePatch fileSeparatePatch = fileSeparatePatchManager.getFileSeparatePatch(compId);
                // Without a patch object the id stays in targetList and is fetched normally.
                if (fileSeparatePatch == null) {
                    Logger.e(TAG, "fileSeparatePatch is null, compId is %s", compId);
                    continue;
                }
                String newVersionPath = vitaDebugger.getComponentDir(compId);
                IFileSeparatePatch.CompUpdatedInfo componentUpdateInfo = new IFileSeparatePatch.CompUpdatedInfo(
                        compId, "0.0.0", newVersionPath,
                        new PatchResultCallback(compId),
                        IFetcherListener.UpdateResult.SUCCESS, null);
                fileSeparatePatch.onCompUpdated(componentUpdateInfo);
                // remove(Object) drops one occurrence; a duplicated id comes up again in the loop
                // and is removed again.
                targetList.remove(compId);
                Logger.i(TAG, "intercept component, compId is:%s", compId);
            }
        }
    }

    /**
     * Runs under this object's lock because it reads and fills compInfosMap and
     * newOriginCompBizTypeMap and bases throttling on lastRequestTime. Steps: unblock all
     * requested components, optionally answer those already at the configured latest version,
     * queue and register the rest, then either schedule the delayed send or drain and send now.
     */
    private synchronized void execute(@NonNull final List<String> updateCompList,
                                      @Nullable final String bizType,
                                      @NonNull final FetchRequestInfo fetchCompInfo) {

        // A null or empty biz type becomes default for queueing and for reports.
        String localBizType;
        if (TextUtils.isEmpty(bizType)) {
            localBizType = "default";
        } else {
            localBizType = bizType;
        }

        // Copied so the removals below leave the caller's list untouched.
        ArrayList<String> newUpdateCompList = new ArrayList<>(updateCompList);

        //请求前，解除所有Current组件的版本屏蔽
        for (String compKey : newUpdateCompList) {
            // Unblocking covers every requested key, including the ones answered below without a
            // request.
            VitaContext.getVitaManager().unblockComponent(compKey);
        }

        if (ABUtils.enableToOptimizeManualCompUpdate()) {
            try {
                // The config JSON maps component key to latest version; a malformed string throws
                // in the JSONObject constructor and the catch below skips the whole check, so
                // every component is requested.
                String compVersionStr = configCenter.getConfiguration("component.manual_component_latest_version", "{}");
                JSONObject compVersionJson = new JSONObject(compVersionStr);
                ArrayList<String> identicalCompKeys = new ArrayList<>();
                for (String compKey : newUpdateCompList) {
                    if (TextUtils.isEmpty(compKey)) {
                        continue;
                    }
                    // Keys absent from the config come back null and are requested as usual.
                    String onlineVersion = compVersionJson.optString(compKey, null);
                    if (onlineVersion == null) {
                        Logger.d(TAG, "component version is not config online: key=%s", compKey);
                        continue;
                    }
                    String localVersion = vitaFileManager.getVersion(compKey);
                    // A component with no local version cannot be judged current, so it is always
                    // requested.
                    if (localVersion == null || TextUtils.equals(localVersion, "0.0.0")) {
                        Logger.d(TAG, "component is not exists in local: key=%s", compKey);
                        continue;
                    }
                    // Example: local 1.2.0 and configured 1.2.0 are answered NO_UPDATE_QPS without
                    // a request; local 1.1.0 goes on to be requested.
                    if (TextUtils.equals(localVersion, onlineVersion)) {
                        Logger.i(TAG, "component version equals config online, intercept!! key=%s", compKey);
                        identicalCompKeys.add(compKey);
                        reportManualUpdate(compKey, fetchCompInfo, localBizType, compVersionJson, true);
                    }
                }
                // Removing first keeps the answered keys out of the queue and out of compInfosMap.
                newUpdateCompList.removeAll(identicalCompKeys);
                for (String noUpdateCompKey : identicalCompKeys) {
                    if (fetchCompInfo.listener != null) {
                        // onUnregisteredCompFetched calls the listener of this request directly. These keys
                        // were never registered in compInfosMap, so no other path would answer
                        // them.
                        onUnregisteredCompFetched(noUpdateCompKey, IFetcherListener.UpdateResult.NO_UPDATE,
                                new IFetcherListener.ResultInfo(IFetcherListener.ResultType.NO_UPDATE_QPS,
                                        "no need to update"),
                                fetchCompInfo);
                    }
                }
                // Remaining keys get a config_check_update report with isSameVersion false, which
                // also stamps configCheckUpdateTime on the request.
                for (String accessCompKey : newUpdateCompList) {
                    reportManualUpdate(accessCompKey, fetchCompInfo, localBizType, compVersionJson, false);
                }
            } catch (Exception e) {
                Logger.i(TAG, "process manual version error", e);
            }
        }

        // An empty list queues and registers nothing, but the send step below still runs and can
        // flush work queued by earlier calls.
        if (newUpdateCompList.size() != 0) {
            ArrayList<String> inQpsComps = new ArrayList<>();
            // With the experiment on, a component is queued again only if no request is waiting
            // for it or the first waiting one started at least 15 s ago. Example: first request at
            // t=0 and another at t=10 s: the second is not queued but its listener is still
            // registered below, so it is answered with the first request's result; at t=20 s it
            // would be queued again.
            if (TextUtils.equals("true", configCenter.getExpValue("vita_fetch_filter_repeat_comp", "false"))) {
                for (String compId : newUpdateCompList) {
                    List<FetchRequestInfo> infoList = compInfosMap.get(compId);
                    if (infoList == null || infoList.isEmpty()) {
                        inQpsComps.add(compId);
                    } else {
                        FetchRequestInfo info = infoList.get(0);
                        if (info == null || System.currentTimeMillis() - info.startTime >= 1000 * 15) {
                            inQpsComps.add(compId);
                        }
                    }
                }
                // inQpsComps may be empty; getNewCompBizTypeMap skips empty keys, so such an entry
                // adds nothing to the request.
                newOriginCompBizTypeMap.put(inQpsComps, new FetchCompInfo(localBizType, fetchCompInfo.downloadImmediately, fetchCompInfo.startTime, fetchCompInfo.reqAllowBackgroundDownload, fetchCompInfo.downloadPriority));
            } else {
                newOriginCompBizTypeMap.put(newUpdateCompList, new FetchCompInfo(localBizType, fetchCompInfo.downloadImmediately, fetchCompInfo.startTime, fetchCompInfo.reqAllowBackgroundDownload, fetchCompInfo.downloadPriority));
            }

            // Listeners are registered for all remaining keys, including filtered ones, so each is
            // answered by whichever request resolves its key.
            if (fetchCompInfo.listener != null) {
                for (String compKey : newUpdateCompList) {
                    registerFetcherListener(compKey, fetchCompInfo);
                }
            }
        }

        long currentTime = System.currentTimeMillis();
        // Priority 8 always skips the wait. Example: requestDelayTime 1000, last request at 10000,
        // now 10400: the send is scheduled 600 ms later. The pending message is replaced each
        // time, and since lastRequestTime only moves when a send happens, calls inside the window
        // all land on 11000 and go out as one batch.
        if (fetchCompInfo.downloadPriority != 8 && lastRequestTime > 0 && currentTime - lastRequestTime < requestDelayTime) {
            Logger.i(TAG, "Will fetch components after %dms for components: \n%s", requestDelayTime - currentTime + lastRequestTime, newUpdateCompList);
            pddHandler.handler.removeMessages(FETCH_TARGET_COMPONENT);
            pddHandler.sendEmptyMessageDelayed(FETCH_TARGET_COMPONENT, requestDelayTime - currentTime + lastRequestTime);
            return;
        }

        // Sending now drains everything queued, including other calls' components; a delayed
        // message still pending will then find the queue empty and answer no one.
        Map<Collection<String>, FetchCompInfo> needUpdateMap = getNewTempCompBizTypeMap();
        // The calling request's flags are passed for the batch check, while per-component flags
        // travel in the merged map.
        Pair<Boolean, IFetcherListener.ResultInfo> pair = newInnerExecute(needUpdateMap, fetchCompInfo.downloadImmediately, fetchCompInfo.downloadPriority);
        if (!pair.first) {
            // A refusal fails every component of the drained batch, not only this request's.
            invokeOnFetchListener(false, pair.second, getNewAllCompIds(needUpdateMap), null);
        }

    }

    /**
     * Builds and sends one FetchReq from a drained queue and returns whether it was sent. A false
     * result carries the reason: empty input, a stop from notReadyToUpdate, or nothing left after
     * it. On true, answers arrive later through the client callback.
     */
    private Pair<Boolean, IFetcherListener.ResultInfo> newInnerExecute(Map<Collection<String>, FetchCompInfo> originCompBizTypeMap,
                                                                       boolean downloadImmediately, int downloadPriority) {
        if (originCompBizTypeMap == null || originCompBizTypeMap.size() <= 0) {
            Logger.i(TAG, "VitaFetcherImpl FetchCompInfo stops!");
            return Pair.create(false, new IFetcherListener.ResultInfo(IFetcherListener.ResultType.EXCEPTION_PROTECTION, "RequestComp size is 0"));
        }

        final FetchReq fetchReq = new FetchReq();

        // Flattens list-keyed entries into one FetchCompInfo per component, merging biz types and
        // priorities.
        Map<String, FetchCompInfo> compBizTypeMap = getNewCompBizTypeMap(originCompBizTypeMap);

        Pair<Boolean, IFetcherListener.ResultInfo> pair = notReadyToUpdate(compBizTypeMap, downloadImmediately, downloadPriority);
        if (pair.first) {
            Logger.i(TAG, "VitaFetcherImpl FetchCompInfo stops!");
            return Pair.create(false, pair.second);
        }

        // Checked after notReadyToUpdate, which receives this same map; an empty map here is
        // answered as APP_BACKGROUND.
        if (compBizTypeMap.isEmpty()) {
            Logger.i(TAG, "compBizTypeMap is empty");
            return Pair.create(false, new IFetcherListener.ResultInfo(IFetcherListener.ResultType.APP_BACKGROUND, "AppBackground"));
        }
        // Taken only once the request is certain to be sent, so each sent request gets its own
        // index.
        final int currentIndex = sRequestIndex.getAndIncrement();

        for (String compKey : compBizTypeMap.keySet()) {
            if (TextUtils.isEmpty(compKey)) {
                continue;
            }

            FetchCompInfo fetchCompInfo = compBizTypeMap.get(compKey);
            // A missing entry is replaced by default info: biz type default, not immediate, no
            // background download, priority 2, starting now.
            if (fetchCompInfo == null) {
                Logger.i(TAG, "innerExecute fetchCompInfo is null");
                fetchCompInfo = new FetchCompInfo("default", false, System.currentTimeMillis(), false, 2);
                compBizTypeMap.put(compKey, fetchCompInfo);
            }
            Logger.i(TAG, "innerExecute fetchCompInfo: %s", fetchCompInfo);
            // The locally known UpdateComp is used when present so its current version goes to the
            // server; this batch's biz types overwrite the ones it held.
            UpdateComp updateComp = FakeCompHelper.getCompFromList(vitaFileManager.getUpdateCompList(), compKey);
            ArrayList<String> list = new ArrayList<>(fetchCompInfo.getBizTypes());
            if (updateComp != null) {
                Logger.i(TAG, "UpdateComp: %s  version: %s", updateComp.name, updateComp.currentVersion);
                updateComp.bizTypes = list;
                fetchReq.getComponents().add(updateComp);
            } else {
                // 本地无数据时传一个空组件给后台
                updateComp = new UpdateComp(compKey, null, null, null, list);
                fetchReq.getComponents().add(updateComp);
            }
        }


        // Virtual versions are looked up for exactly the keys placed in the request.
        fetchReq.setVirtualVersions(virtualVersions.getLocalVirtualVersions(fetchReq.getComponentKeys()));
        Map<String, String> componentToBizTypeMap = new HashMap<>();
        for (UpdateComp comp : fetchReq.getComponents()) {
            if (comp == null) {
                continue;
            }
            FetchCompInfo fetchCompInfo = compBizTypeMap.get(comp.name);
            // Biz types are joined with commas, falling back to default, and reused for both check
            // reports of this component.
            componentToBizTypeMap.put(comp.name, Lists.getStringWithComma(fetchCompInfo.getBizTypes(), "default"));
            // The request's startTime lets reportManualUpdateort find the matching
            // FetchRequestInfo and stamp startCheckUpdateTime.
            reportManualUpdateort(comp.name, "start_check_update", componentToBizTypeMap.get(comp.name), comp.currentVersion, "", currentIndex, fetchCompInfo.isDownloadImmediately(), fetchCompInfo.getDownloadPriority(), fetchCompInfo.getStartTime());
        }
        VitaContext.getVitaClient().fetch(fetchReq, new VitaClient.Callback<FetchResp>() {
            @Override
            public void onCallback(int status, @Nullable FetchResp response) {
                // Status 0 is success; every other status fails the whole request.
                if (status == 0) {
                    if (response == null) {
                        // A success with no body is only passed to the error reporter; the
                        // components' listeners stay registered.
                        VitaContext.getErrorReporter().onCaughtThrowable(new Throwable("success code but null fetchResp"));
                        return;
                    }
                    // The server's delay becomes the throttle window for following calls to
                    // execute.
                    VitaFetcherImpl.this.requestDelayTime = response.getDelayTime();
                    if (CommandCommands.isEmpty(response.getLatestComponents())) {
                        Logger.i(TAG, "CheckUpdate: receive component: null");
                        // An empty component list triggers autoClean; the loop below then does
                        // nothing and every requested component is answered as not updated.
                        vitaFileManager.autoClean();
                    }
                    for (RemoteComponentInfo remoteCompInfo : response.getLatestComponents()) {
                        if (remoteCompInfo == null) {
                            continue;
                        }
                        // A returned component that this batch did not request falls back to a
                        // current start time, no immediate download and priority 2 for the report.
                        FetchCompInfo fetchCompInfo = compBizTypeMap.get(remoteCompInfo.uniqueName);
                        Logger.i(TAG, "remove vitaFetcher fetchCompInfo: %s", fetchCompInfo);
                        long startTime;
                        int downloadPriority;
                        boolean downloadImmediately;
                        if (fetchCompInfo == null) {
                            startTime = System.currentTimeMillis();
                            downloadImmediately = false;
                            downloadPriority = 2;
                        } else {
                            downloadImmediately = fetchCompInfo.isDownloadImmediately();
                            downloadPriority = fetchCompInfo.getDownloadPriority();
                            startTime = fetchCompInfo.getStartTime();
                        }
                        reportManualUpdateort(remoteCompInfo.uniqueName, "check_update_result", componentToBizTypeMap.get(remoteCompInfo.uniqueName), vitaFileManager.getVersion(remoteCompInfo.uniqueName), remoteCompInfo.version, currentIndex, downloadImmediately, downloadPriority, startTime);
                    }
                    // checkRemoteCompInfo, inherited, returns the components that entered
                    // download; every other component of the request is answered right after.
                    List<CompDownloadInfo> downloadingComps = checkRemoteCompInfo(fetchReq, response, compBizTypeMap);
                    invokeOnVitaClientFetchSuccess(fetchReq, downloadingComps);
                } else {
                    invokeOnVitaClientFetchFail(fetchReq, status);
                }
            }
        });
        // Set once the send is started, not when the answer arrives, so the throttle window counts
        // from the send.
        lastRequestTime = System.currentTimeMillis();
        ReportUtil.reportManualRequestData(fetchReq.getComponentKeys());
        return Pair.create(true, new IFetcherListener.ResultInfo(IFetcherListener.ResultType.SUCCESS, "Sent Success"));
    }

    /**
     * For keys that never entered compInfosMap: notifies the file separate patch, then calls the
     * given request's listener directly on the current thread rather than through smartExecutor.
     */
    private void onUnregisteredCompFetched(String compKey, IFetcherListener.UpdateResult result, IFetcherListener.ResultInfo resultInfo, FetchRequestInfo info) {
        fileSeparateCompFetched(compKey, result, resultInfo);
        onCompFetched(compKey, result, resultInfo, info);
    }

    /**
     * Sends one biz_check_sub_update event per component, with sum set to the component count, and
     * then stamps bizCheckSubUpdateTime, the first stage time read by the final report. With the
     * manual update switch off it does nothing, stamp included.
     */
    private void reportManualUpdate(@NonNull List<String> compKeys, String bizType, FetchRequestInfo fetchRequestInfo) {
        if (!ABUtils.isCompManualUpdateSwitch()) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        for (String cpmId : compKeys) {
            String localVersion = vitaFileManager.getVersion(cpmId);
            Map<String, String> tags = Maps.create("eventType", "biz_check_sub_update").put("compId", CompIdUtils.getCompId(cpmId)).put("isHighPriority", fetchRequestInfo.downloadImmediately ? "1" : "0")
                    .put("taskPriority", String.valueOf(VitaConstants.DownloadPriority.getTaskPriority(fetchRequestInfo.downloadPriority)))
                    .put("processName", AppUtils.getProcessName(PddActivityThread.currentApplication().getApplicationContext()))
                    .put("isBackgroud", String.valueOf(foreground.isBackground())).put("isFirst", String.valueOf(fetchRequestInfo.isFirstUpdate(cpmId)))
                    .map();
            localVersion = localVersion == null ? "" : localVersion;
            // fromAppStartTime is measured from app start, costTime from the request's startTime.
            ReportUtil.report("manual_update", tags, Maps.create("oldVersion", localVersion).put("bizType", bizType == null ? "default" : bizType).map(), null,
                    Maps.create("fromAppStartTime", currentTime - VitaContext.getVitaProvider().appStartTime())
                            .put("costTime", currentTime - fetchRequestInfo.startTime)
                            .put("sum", Long.valueOf(compKeys.size())).map());
        }
        fetchRequestInfo.bizCheckSubUpdateTime = currentTime;
        fetchRequestInfo.currentStatus = "biz_check_sub_update";
    }

    /**
     * Builds the biz_callback_result event for one listener. Each stage duration is added only
     * while every earlier stamp is non-zero, so a missing stage ends the chain. Example: stamps
     * 100, 120, 150, 400 and 900 with now 1000 give configCheckTime 20, startCheckTime 30,
     * checkUpdateTime 250, downloadTime 500 and patchTime 100.
     */
    private void reportManualUpdate(String compKey, IFetcherListener.UpdateResult result, IFetcherListener.ResultInfo resultInfo,
                                    FetchRequestInfo fetchRequestInfo) {
        if (!ABUtils.isCompManualUpdateSwitch()) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        String newVersion = vitaFileManager.getVersion(compKey);
        Map<String, String> tags = StringHelper.singletonMap("eventType", "biz_callback_result");
        tags.put("compId", CompIdUtils.getCompId(compKey));
        tags.put("isHighPriority", fetchRequestInfo.downloadImmediately ? "1" : "0");
        tags.put("taskPriority", String.valueOf(VitaConstants.DownloadPriority.getTaskPriority(fetchRequestInfo.downloadPriority)));
        tags.put("result", String.valueOf(result));
        tags.put("downloaderJump", String.valueOf(true));
        tags.put("isFirst", String.valueOf(fetchRequestInfo.isFirstUpdate(compKey)));
        // A success for a request that did not create its component's waiting list is re-typed
        // SUCCESS_ADV; resultInfo is changed in place, so the onFetchEnd call that follows sees
        // this type too.
        if (result == IFetcherListener.UpdateResult.SUCCESS && !fetchRequestInfo.isFirst) {
            resultInfo.resultType = IFetcherListener.ResultType.SUCCESS_ADV;
        }
        tags.put("resultType", String.valueOf(resultInfo.resultType));
        tags.put("processName", AppUtils.getProcessName(PddActivityThread.currentApplication().getApplicationContext()));
        tags.put("isBackgroud", String.valueOf(foreground.isBackground()));
        Map<String, String> strTags = new HashMap<>();
        strTags.put("errorMsg", resultInfo.errorMsg);
        strTags.put("new_version", newVersion);
        Map<String, Long> params = new HashMap<>();
        params.put("costTime", (currentTime - fetchRequestInfo.startTime));
        // configCheckUpdateTime is only stamped by the version-config check in execute, so with
        // that check off no stage durations are reported, only costTime.
        if (fetchRequestInfo.bizCheckSubUpdateTime != 0 && fetchRequestInfo.configCheckUpdateTime != 0) {
            params.put("configCheckTime", fetchRequestInfo.configCheckUpdateTime - fetchRequestInfo.bizCheckSubUpdateTime);
            if (fetchRequestInfo.startCheckUpdateTime != 0) {
                params.put("startCheckTime", fetchRequestInfo.startCheckUpdateTime - fetchRequestInfo.configCheckUpdateTime);
                if (fetchRequestInfo.checkUpdateResultTime != 0) {
                    params.put("checkUpdateTime", fetchRequestInfo.checkUpdateResultTime - fetchRequestInfo.startCheckUpdateTime);
                    if (fetchRequestInfo.downloadCallbackResultTime != 0) {
                        params.put("downloadTime", fetchRequestInfo.downloadCallbackResultTime - fetchRequestInfo.checkUpdateResultTime);
                        params.put("downloadWaitTime", fetchRequestInfo.downloadWaitTime);
                        params.put("downloadNetTime", fetchRequestInfo.downloadNetTime);
                        tags.put("downloadIsJumpSuspend", String.valueOf(fetchRequestInfo.downloadIsJumpSuspend));
                        tags.put("downloadIsBgSuspend", String.valueOf(fetchRequestInfo.downloadIsBgSuspend));
                        tags.put("isDowngrade", String.valueOf(fetchRequestInfo.isDowngrade));
                        params.put("patchTime", currentTime - fetchRequestInfo.downloadCallbackResultTime);
                    }
                }
            }
        }
        ReportUtil.report("manual_update", tags, strTags, null, params);
    }


    /**
     * costTime spans the whole request from its start, callbackTime only the time spent inside
     * onFetchEnd.
     */
    private void reportManualUpdate(String compId, long costTime, long callBackTime, boolean downloadImmediately, int downloadPriority, boolean isFirstUpdate) {
        if (!ABUtils.isCompManualUpdateSwitch()) {
            return;
        }
        String localVersion = vitaFileManager.getVersion(compId);
        Map<String, String> tags = Maps.create("eventType", "finish_biz_callback").put("compId", CompIdUtils.getCompId(compId)).put("isHighPriority", downloadImmediately ? "1" : "0")
                .put("taskPriority", String.valueOf(VitaConstants.DownloadPriority.getTaskPriority(downloadPriority)))
                .put("processName", AppUtils.getProcessName(PddActivityThread.currentApplication().getApplicationContext()))
                .put("isBackgroud", String.valueOf(foreground.isBackground())).put("isFirst", String.valueOf(isFirstUpdate))
                .map();
        ReportUtil.report("manual_update", tags, Maps.create("new_version", localVersion == null ? "" : localVersion).map(), null,
                Maps.create("costTime", costTime).put("callbackTime", callBackTime).map());
    }

    /**
     * Reports a request-level stage for one component and advances the status of the waiting
     * requests whose startTime equals the given one. start_check_update stamps
     * startCheckUpdateTime only after config_check_update; any event arriving after
     * start_check_update stamps checkUpdateResultTime. Example: status config_check_update, then
     * start_check_update stamps the start, then check_update_result stamps the result.
     */
    private synchronized void reportManualUpdateort(String compKey, String eventType, String bizType, String oldVersion, String newVersion, int index, boolean downloadImmediately, int downloadPriority, long startTime) {
        if (!ABUtils.isCompManualUpdateSwitch()) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        oldVersion = oldVersion != null ? oldVersion : "";
        newVersion = newVersion != null ? newVersion : "";
        ReportUtil.report("manual_update", Maps.create("eventType", eventType).put("compId", CompIdUtils.getCompId(compKey))
                        .put("processName", AppUtils.getProcessName(PddActivityThread.currentApplication().getApplicationContext()))
                        .put("isHighPriority", downloadImmediately ? "1" : "0")
                        .put("taskPriority", String.valueOf(VitaConstants.DownloadPriority.getTaskPriority(downloadPriority)))
                        .put("downloaderJump", String.valueOf(true))
                        .put("isBackgroud", String.valueOf(foreground.isBackground())).put("isFirst", String.valueOf(VitaUtils.isFirstUpdate(compKey))).map()
                , Maps.create("oldVersion", oldVersion).put("newVersion", newVersion).put("isSameVersion", String.valueOf(TextUtils.equals(oldVersion, newVersion)))
                        .put("bizType", bizType != null ? bizType : "default").map(), null, Maps.create("index", Long.valueOf(index)).put("costTime", Long.valueOf(currentTime - startTime)).map()
        );
        List<FetchRequestInfo> list = compInfosMap.get(compKey);
        if (list != null && list.size() > 0) {
            for (FetchRequestInfo fetchRequestInfo : list) {
                // Requests are matched by startTime; when getNewCompBizTypeMap merged several
                // requests for one component, only the one whose startTime was kept gets these
                // stamps.
                if (fetchRequestInfo.startTime == startTime) {
                    if (TextUtils.equals(eventType, "start_check_update") && TextUtils.equals(fetchRequestInfo.currentStatus, "config_check_update")) {
                        fetchRequestInfo.startCheckUpdateTime = currentTime;
                    } else if (TextUtils.equals(fetchRequestInfo.currentStatus, "start_check_update")) {
                        fetchRequestInfo.checkUpdateResultTime = currentTime;
                    }
                    fetchRequestInfo.currentStatus = eventType;
                }
            }
        }
    }

    /**
     * Reports whether the configured version matched the local one and stamps
     * configCheckUpdateTime, which starts the stage chain read by the final report.
     */
    private void reportManualUpdate(String compKey, FetchRequestInfo info, String localBizType, JSONObject compVersionJson, boolean isSameVersion) {
        if (!ABUtils.isCompManualUpdateSwitch()) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        String oldVersion = vitaFileManager.getVersion(compKey);
        String newVersion = compVersionJson.optString(compKey, null);
        Map<String, String> tags = Maps.create("eventType", "config_check_update").put("compId", CompIdUtils.getCompId(compKey)).put("isHighPriority", info.downloadImmediately ? "1" : "0")
                .put("taskPriority", String.valueOf(VitaConstants.DownloadPriority.getTaskPriority(info.downloadPriority)))
                .put("processName", AppUtils.getProcessName(PddActivityThread.currentApplication().getApplicationContext()))
                .put("isBackgroud", String.valueOf(foreground.isBackground())).put("isFirst", String.valueOf(info.isFirstUpdate(compKey)))
                .map();

        ReportUtil.report("manual_update", tags, Maps.create("oldVersion", oldVersion == null ? "" : oldVersion)
                        .put("newVersion", newVersion == null ? "" : newVersion)
                        .put("isVersionSame", String.valueOf(isSameVersion))
                        .put("bizType", localBizType == null ? "default" : localBizType).map(),
                null, Maps.create("costTime", currentTime - info.startTime).map());
        info.configCheckUpdateTime = currentTime;
        info.currentStatus = "config_check_update";
    }

    /**
     * Union of all component keys in a drained map, used to fail a whole batch; keys repeated
     * across entries collapse, and null or empty lists are skipped.
     */
    private Set<String> getNewAllCompIds(Map<Collection<String>, FetchCompInfo> originCompBizTypeMap) {
        Set<String> compIdSet = new HashSet<>();

        if (originCompBizTypeMap == null || originCompBizTypeMap.isEmpty()) {
            return compIdSet;
        }

        Set<Collection<String>> compIdListSet = originCompBizTypeMap.keySet();
        if (compIdListSet == null || compIdListSet.isEmpty()) {
            return compIdSet;
        }

        for (Collection<String> compIdList : compIdListSet) {
            if (compIdList != null && !compIdList.isEmpty()) {
                compIdSet.addAll(compIdList);
            }
        }

        return compIdSet;
    }


    /**
     * Flattens the list-keyed queue into one FetchCompInfo per component. A component in several
     * entries keeps the biz type, immediate flag and start time of the first entry visited. It
     * gets priority 8 if any entry has it, allows background download if any entry does, and
     * collects every entry's biz type. Example: a key queued with biz x at priority 2 and again
     * with biz y at priority 8 becomes one entry with both biz types and priority 8; which entry
     * comes first follows HashMap order.
     */
    private Map<String, FetchCompInfo> getNewCompBizTypeMap(Map<Collection<String>, FetchCompInfo> originCompBizTypeMap) {
        Map<String, FetchCompInfo> compBizTypeMap = new HashMap<>();

        if (originCompBizTypeMap == null || originCompBizTypeMap.isEmpty()) {
            Logger.w(TAG, "getNewCompBizTypeMap originCompBizTypeMap: %s", originCompBizTypeMap);
            return compBizTypeMap;
        }

        Set<Collection<String>> compIdListSet = originCompBizTypeMap.keySet();
        if (compIdListSet == null || compIdListSet.isEmpty()) {
            Logger.w(TAG, "getNewCompBizTypeMap comIdListSet: %s", compIdListSet);
            return compBizTypeMap;
        }

        for (Collection<String> compIdList : compIdListSet) {
            if (compIdList == null || compIdList.isEmpty()) {
                Logger.w(TAG, "getNewCompBizTypeMap compIds: %s", compIdList);
                continue;
            }
            FetchCompInfo fetchCompInfo = originCompBizTypeMap.get(compIdList);
            if (fetchCompInfo == null) {
                // A list without info is treated with the defaults used elsewhere: biz type
                // default, not immediate, priority 2, starting now.
                fetchCompInfo = new FetchCompInfo("default", false, System.currentTimeMillis(), false, 2);
            }

            for (String compId : compIdList) {
                if (TextUtils.isEmpty(compId)) {
                    Logger.w(TAG, "getNewCompBizTypeMap compId: %s", compId);
                    continue;
                }
                FetchCompInfo newFetchCompInfo = compBizTypeMap.get(compId);
                if (newFetchCompInfo == null) {
                    // A fresh copy is made so merging never changes the queued FetchCompInfo
                    // objects.
                    newFetchCompInfo = new FetchCompInfo(fetchCompInfo.getBizType(),
                            fetchCompInfo.isDownloadImmediately(), fetchCompInfo.getStartTime(),
                            fetchCompInfo.isAllowBackgroundDownload(), fetchCompInfo.getDownloadPriority());
                } else {
                    if (newFetchCompInfo.getDownloadPriority() != 8 &&
                            fetchCompInfo.getDownloadPriority() == 8) {
                        newFetchCompInfo.setDownloadPriority(8);
                    }
                    if (!newFetchCompInfo.isAllowBackgroundDownload() && fetchCompInfo.isAllowBackgroundDownload()) {
                        newFetchCompInfo.setAllowBackgroundDownload(true);
                    }
                }
                newFetchCompInfo.addBizType(fetchCompInfo.getBizType());
                compBizTypeMap.put(compId, newFetchCompInfo);
            }
        }

        Logger.i(TAG, "getNewCompBizTypeMap compBizTypeMap is: %s", compBizTypeMap);
        return compBizTypeMap;
    }

    /**
     * Appends the request to its component's waiting list; the request that creates the list is
     * marked isFirst, which later decides between SUCCESS and SUCCESS_ADV in the callback report.
     */
    private synchronized void registerFetcherListener(String compKey, FetchRequestInfo info) {
        if (TextUtils.isEmpty(compKey)) {
            return;
        }
        Logger.i(TAG, "register IFetcherListener for %s", compKey);
        List<FetchRequestInfo> list = compInfosMap.get(compKey);
        if (list == null) {
            list = Collections.synchronizedList(new ArrayList<FetchRequestInfo>());
            info.isFirst = true;
        }
        list.add(info);
        compInfosMap.put(compKey, list);
    }

    /**
     * Copies and clears the queue under this lock, so each queued entry is sent by only one of the
     * immediate path and the delayed message.
     */
    private Map<Collection<String>, FetchCompInfo> getNewTempCompBizTypeMap() {
        synchronized (this) {
            Map<Collection<String>, FetchCompInfo> needUpdateMap = new HashMap<>(newOriginCompBizTypeMap);
            newOriginCompBizTypeMap.clear();
            return needUpdateMap;
        }
    }

}
