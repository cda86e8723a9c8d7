/*
 * Asks the server whether locally installed components have newer versions and starts downloads
 * for those that do. execute moves itself off the main thread and checks foreground and network
 * state through notReadyToUpdate. It then sends a query built from the file manager's update list,
 * the virtual versions and the offline indices. The callback drops components excluded by a
 * config-driven flow-control list, compares remote and local versions, and notifies
 * VitaManagerImpl before handing new components to VitaDownload. It also queues server-requested
 * removals and offline-index refreshes, and the public FetchReq overload lets a fetch path reuse
 * the same comparison with per-component settings.
 */
package com.valdanor.pinduoduo.arch.vita.inner;

import android.app.PddActivityThread;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.IConfigCenter;
import com.valdanor.pinduoduo.arch.vita.IFetcherListener.ResultInfo;
import com.valdanor.pinduoduo.arch.vita.IFetcherListener.ResultType;
import com.valdanor.pinduoduo.arch.vita.IForeground;
import com.valdanor.pinduoduo.arch.vita.IVitaFileManager;
import com.valdanor.pinduoduo.arch.vita.VitaManagerImpl;
import com.valdanor.pinduoduo.arch.vita.client.FetchReq;
import com.valdanor.pinduoduo.arch.vita.client.FetchResp;
import com.valdanor.pinduoduo.arch.vita.client.OfflineIndexComponentInfo;
import com.valdanor.pinduoduo.arch.vita.client.QueryReq;
import com.valdanor.pinduoduo.arch.vita.client.QueryResp;
import com.valdanor.pinduoduo.arch.vita.client.RemoteComponentInfo;
import com.valdanor.pinduoduo.arch.vita.client.UpdateComp;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.fs.executor.FsOperationExecutor;
import com.valdanor.pinduoduo.arch.vita.fs.index.IndexComponent;
import com.valdanor.pinduoduo.arch.vita.fs.index.IndexComponentManager;
import com.valdanor.pinduoduo.arch.vita.model.CompDownloadInfo;
import com.valdanor.pinduoduo.arch.vita.model.FetchCompInfo;
import com.valdanor.pinduoduo.arch.vita.module.LowPower;
import com.valdanor.pinduoduo.arch.vita.module.VitaUpdater;
import com.valdanor.pinduoduo.arch.vita.so.VirtualVersions;
import com.valdanor.pinduoduo.arch.vita.utils.ABUtils;
import com.valdanor.pinduoduo.arch.vita.utils.ApmTool;
import com.valdanor.pinduoduo.arch.vita.utils.GsonUtils;
import com.valdanor.pinduoduo.arch.vita.utils.VitaUtils;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.threadpool.HandlerBuilder;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;
import com.valdanor.pinduoduo.vita.comp.task.RemoveCompTask;

import network.util.CollectSkipList;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VitaUpdaterImpl implements VitaUpdater {

    private static final String TAG = "Vita.VitaUpdaterImpl";

    @NonNull
    public final IVitaFileManager vitaFileManager;
    @NonNull
    public final VirtualVersions virtualVersions;
    @NonNull
    public final IForeground foreground;
    /**
     * When null, no background download is allowed, since isAllowDownload only permits one for a
     * monitor task that has a LowPower module.
     */
    @Nullable
    public final LowPower lowPower;
    @NonNull
    public final IndexComponentManager indexFileManager;
    @NonNull
    public final IConfigCenter configCenter;

    /**
     * deleteConfigedComp acts only when given exactly this path, and execute passes it for every
     * query result.
     */
    public static final String UPDATE_API_PATH = "/api/app/v1/component/query";

    public VitaUpdaterImpl(@NonNull IVitaFileManager vitaFileManager,
                           @NonNull VirtualVersions virtualVersions,
                           @NonNull IForeground foreground,
                           @NonNull IndexComponentManager indexFileManager,
                           @Nullable LowPower lowPower,
                           @NonNull IConfigCenter configCenter) {
        this.vitaFileManager = vitaFileManager;
        this.virtualVersions = virtualVersions;
        this.foreground = foreground;
        this.indexFileManager = indexFileManager;
        this.lowPower = lowPower;
        this.configCenter = configCenter;
    }

    @Override
    public void execute() {
        // Posting this method to a BS-thread handler and returning makes it run again off the main
        // thread, where the blocking checks and the query happen.
        if (VitaUtils.isMainThread()) {
            Logger.i(TAG, "do query in subThread");
            HandlerBuilder.createHandler(ThreadBiz.BS).handler.post(this::execute);
            return;
        }
        // Type 2 is not the monitor type 8, so in the background isAllowDownload refuses and, with
        // a null map, the query is skipped. The query therefore runs only in the foreground with a
        // network connection.
        Pair<Boolean, ResultInfo> result = notReadyToUpdate(null, false, 2);
        if (result.first) {
            Logger.w(TAG, "execute allow background download & not ready to update");
            return;
        }
        QueryReq queryReq = new QueryReq();
        queryReq.setComponents(vitaFileManager.getUpdateCompList());
        queryReq.setVirtualVersions(virtualVersions.getVirtualVersionMap());
        queryReq.setIndices(getIndexUpdateComp());
        // Order matters in the callback: deleteConfigedComp gets the latest-components list before
        // checkRemoteCompInfo reads it, so its removals must come first to keep those components
        // out of the comparison.
        VitaContext.getVitaClient().query(queryReq, (code, queryResp) -> {
            Logger.i(TAG, "query callback, code: %s, queryResp: %s", code, queryResp);
            if (code == 0 && queryResp != null) {
                Logger.i(TAG, "HelpMsg: %s", queryResp.getHelpMsg());
                deleteConfigedComp(queryResp.getLatestComponents(), UPDATE_API_PATH);
                checkRemoteCompInfo(queryReq, queryResp);

                if (CommandCommands.W0(queryResp.getLatestComponents())) {
                    Logger.i(TAG, "CheckUpdate: receive component: null");
                    vitaFileManager.autoClean();
                }

                // Abandoned keys are removed only while the server-clean AB switch is on. Each
                // removal is queued as its own RemoveCompTask on the file-system executor instead
                // of running inside this callback.
                if (!CommandCommands.W0(queryResp.getAbandonList()) && ABUtils.enableToCleanCompByServer()) {
                    for (String removeKey : queryResp.getAbandonList()) {
                        Logger.i(TAG, "clean component by server; key=%s", removeKey);
                        FsOperationExecutor.get().execute(new RemoveCompTask(removeKey));
                    }
                }
                if (!CommandCommands.W0(queryResp.getIndices()) && ABUtils.isOpenAutoDownloadClean()) {
                    for (OfflineIndexComponentInfo indexComponentInfo : queryResp.getIndices()) {
                        // Null index entries are skipped, and each of the others is passed to
                        // AutoDownloadCompHelper, but only while the auto-download-clean switch is
                        // on.
                        if (indexComponentInfo == null) {
                            continue;
                        }
                        Logger.i(TAG, "update offline index, key=%s version=%s", indexComponentInfo.getUniqueName(), indexComponentInfo.getVersion());
                        AutoDownloadCompHelper.get().updateIndex(indexComponentInfo);
                    }
                }
            } else {
                Logger.w(TAG, "query result fail, or query resp is null");
            }
        });
    }

    /**
     * Converts every index component into an UpdateComp so the query reports offline indices
     * alongside normal components. An empty index set gives an empty list, never null.
     */
    private List<UpdateComp> getIndexUpdateComp() {
        List<UpdateComp> indexList = new ArrayList<>();
        for (IndexComponent indexComponent : indexFileManager.getAllIndexComponents()) {
            indexList.add(UpdateComp.fromIndexComp(indexComponent));
        }
        return indexList;
    }

    /**
     * Returns true with a reason when the update must stop, and false with OTHER_EXCEPTION and an
     * empty message when it may go on. With a null map, a refused background state stops at once.
     * With a map, only entries that refuse background download are removed and reported as
     * finished, and control falls through to the network test, so the result can still be false.
     */
    public Pair<Boolean, ResultInfo> notReadyToUpdate(Map<String, FetchCompInfo> fetchCompInfoMap, boolean allowBackgroundDownload, int type) {
        // check app status
        if (!isAllowDownload(allowBackgroundDownload, type)) {
            ResultInfo resultInfo = new ResultInfo(ResultType.APP_BACKGROUND, "AppBackground");
            if (fetchCompInfoMap == null) {
                Logger.i(TAG, "App isn't on foreground currently, Won't check update!");
                return (Pair.create(true, new ResultInfo(ResultType.APP_BACKGROUND, "AppBackground")));
            } else {
                filterNotAllowBackgroundDownload(resultInfo, fetchCompInfoMap);
            }
        }
        // check network status
        PddActivityThread.currentApplication().getApplicationContext();
        // Losing the network stops the update even after background filtering has already reported
        // some components as finished.
        if (!CollectSkipList.isNetworkConnected()) {
            Logger.i(TAG, "Won't checkUpdate due to not network connection");
            return (Pair.create(true, new ResultInfo(ResultType.NO_NETWORK, "NoNetwork")));
        }
        return Pair.create(false, new ResultInfo(ResultType.OTHER_EXCEPTION, ""));
    }

    /**
     * Query path: it passes a null map, so every new component gets the default non-immediate
     * settings. When W0 holds for the latest list, listeners still receive
     * invokeCompStartUpdate(null).
     */
    private List<CompDownloadInfo> checkRemoteCompInfo(@NonNull QueryReq queryReq, @NonNull QueryResp queryResp) {
        if (!CommandCommands.W0(queryResp.getLatestComponents())) {
            List<RemoteComponentInfo> items = queryResp.getLatestComponents();
            return checkRemoteCompInfo(queryReq.getComponents(), items, null);
        } else {
            ((VitaManagerImpl)VitaContext.getVitaManager()).invokeCompStartUpdate(null);
        }

        return null;
    }

    /**
     * Fetch path: the caller's map supplies per-component downloadImmediately and priority values.
     * It returns the list sent to download, or null when nothing was queued.
     */
    @Nullable
    public List<CompDownloadInfo> checkRemoteCompInfo(@NonNull FetchReq fetchReq, @NonNull FetchResp fetchResp, Map<String, FetchCompInfo> fetchCompInfoMap) {
        if (!CommandCommands.W0(fetchResp.getLatestComponents())) {
            List<RemoteComponentInfo> items = fetchResp.getLatestComponents();
            return checkRemoteCompInfo(fetchReq.getComponents(), items, fetchCompInfoMap);
        } else {
            ((VitaManagerImpl)VitaContext.getVitaManager()).invokeCompStartUpdate(null);
        }

        return null;
    }

    /**
     * Blacklisted components are skipped, and local copies of components the server marks offline
     * are cleaned. Each remaining component is compared against its local version from
     * originComps, and a missing local version counts as 0.0.0, so a component not present locally
     * is compared as a fresh install.
     */
    private List<CompDownloadInfo> checkRemoteCompInfo(List<UpdateComp> originComps, List<RemoteComponentInfo> remoteComps, Map<String, FetchCompInfo> fetchCompInfoMap) {
        Logger.i(TAG, "checkRemoteCompInfo originComps: %s, remoteComps: %s, fetchCompInfoMap: %s", originComps, remoteComps, fetchCompInfoMap);
        if (remoteComps == null) {
            ((VitaManagerImpl)VitaContext.getVitaManager()).invokeCompStartUpdate(null);
            return null;
        }
        List<CompDownloadInfo> compDownloadInfoList = new ArrayList<>(remoteComps.size());
        Set<String> compKeySet = new HashSet<>();
        for (RemoteComponentInfo remoteInfo : remoteComps) {
            if (VitaContext.getVitaManager().getBlacklistComps().contains(remoteInfo.uniqueName)) {
                Logger.i(TAG, "[Blacklist component fetchCompInfo]: %s won't be updated", remoteInfo.uniqueName);
                continue;
            }
            if (remoteInfo.offlineFlag) {
                Logger.i(TAG, "[Offline component fetchCompInfo]: %s will be removed due to offline", remoteInfo.uniqueName);
                vitaFileManager.cleanByCompKey(remoteInfo.uniqueName, remoteInfo.dirName, remoteInfo.version, "deleteCompOffline");
                continue;
            }
            String uniqueName = remoteInfo.uniqueName;
            String version = FakeCompHelper.getVersionFromList(originComps, uniqueName);
            if (TextUtils.isEmpty(version)) {
                version = "0.0.0";
            }
            // Components for which largerVersion(local, remote) holds become CompDownloadInfo
            // entries keyed into compKeySet. The others are reported to the error tracker with
            // code 35 and both version strings.
            if (VitaUtils.largerVersion(version, remoteInfo.version)) {
                Logger.i(TAG, "[Find new component fetchCompInfo]: %s", remoteInfo.toString());
                compKeySet.add(remoteInfo.uniqueName);
                CompDownloadInfo compDownloadInfo = new CompDownloadInfo(remoteInfo, version);
                // Without a map, or without an entry for this component, the defaults are
                // downloadImmediately=false and priority 2. For example, a fetch map holding only
                // component A gives component B these defaults, while A keeps its own values.
                if (fetchCompInfoMap == null) {
                    Logger.i(TAG, "[Find new component]fetchCompInfoMap is null ");
                    compDownloadInfo.downloadImmediately = false;
                    compDownloadInfo.downloadPriority = 2;
                } else {
                    FetchCompInfo fetchCompInfo = fetchCompInfoMap.get(remoteInfo.uniqueName);
                    if (fetchCompInfo == null) {
                        compDownloadInfo.downloadImmediately = false;
                        compDownloadInfo.downloadPriority = 2;
                    } else {
                        compDownloadInfo.downloadImmediately = fetchCompInfo.isDownloadImmediately();
                        compDownloadInfo.downloadPriority = fetchCompInfo.getDownloadPriority();
                    }
                }
                compDownloadInfoList.add(compDownloadInfo);
            } else {
                VitaContext.getModuleProvider().errorTracker().track(remoteInfo.uniqueName,
                        35,
                        String.format("local component version: %s, remote component version: %s",
                                version,
                                remoteInfo.version));
            }
        }
        // Each pass ends with one invokeCompStartUpdate call: with the new keys when something is
        // queued, otherwise with null. Downloads start only after that notification and the metric
        // event.
        if (compDownloadInfoList.size() > 0) {
            ((VitaManagerImpl)VitaContext.getVitaManager()).invokeCompStartUpdate(compKeySet);
            ApmTool.metricComponentUpdateEvent(compDownloadInfoList);
            VitaDownload.downloadList(compDownloadInfoList);
            return compDownloadInfoList;
        } else {
            ((VitaManagerImpl)VitaContext.getVitaManager()).invokeCompStartUpdate(null);
        }
        return null;
    }

    /**
     * Keys are iterated from a copy so entries can be removed from the caller's map without a
     * ConcurrentModificationException. Null values are skipped and stay in the map. Removed keys
     * are reported as finished with false and the APP_BACKGROUND result, and the finish callback
     * is made even when no key was removed.
     */
    private void filterNotAllowBackgroundDownload(ResultInfo result, @NonNull Map<String, FetchCompInfo> fetchCompInfoMap) {
        Map<String, FetchCompInfo> tempFetchCompInfoMap = new HashMap<>(fetchCompInfoMap);
        Set<String> compKeySets = tempFetchCompInfoMap.keySet();
        List<String> compKeys = new ArrayList<>();
        for (String compKey : compKeySets) {
            FetchCompInfo fetchCompInfo = fetchCompInfoMap.get(compKey);
            if (fetchCompInfo == null) {
                continue;
            }
            if (!fetchCompInfo.isAllowBackgroundDownload()) {
                fetchCompInfoMap.remove(compKey);
                Logger.i(TAG, "filterNotAllowBackgroundDownload compId: %s", compKey);
                compKeys.add(compKey);
            }
        }
        int length = compKeys.size();
        ((VitaManagerImpl)VitaContext.getVitaManager()).invokeCompFinishUpdate(false, result, compKeys.toArray(new String[length]));
    }

    /**
     * In the foreground any type may download. Outside it, only type 8 with a LowPower module can
     * pass, and every other case, including a null lowPower, is refused.
     */
    private boolean isAllowDownload(boolean isAllowBackgroundDownload, int type) {
        if (foreground.isForeground()) {
            return true;
        }
        // in background only type 8 may download, and only when not in low power
        boolean isMonitorTask = type == 8;
        if (isMonitorTask && lowPower != null) {
            return !lowPower.isLowPower();
        }
        return false;
    }

    /**
     * Reads the component.auto_update_comp_ab config as a JSON map from component id to an AB key.
     * It removes from data each component whose AB key passes isFlowControl with a default of
     * false. A different path, the auto-update switch being off, empty data, or a config that is
     * empty or parses to null or an empty map leaves data untouched.
     */
    private void deleteConfigedComp(List<RemoteComponentInfo> data, String url) {
        if (!TextUtils.equals(url, UPDATE_API_PATH)) {
            return;
        }
        if (!ABUtils.compAutoUpdateSwitch()) {
            Logger.i(TAG, "deleteConfigedComp: ab_vita_comp_auto_update_swtich is false");
            return;
        }

        if (data == null || data.isEmpty()) {
            Logger.i(TAG, "deleteConfigedComp: data is null or empty");
            return;
        }

        String config = configCenter.getConfiguration("component.auto_update_comp_ab", "");
        if (TextUtils.isEmpty(config)) {
            Logger.i(TAG, "deleteConfigedComp: config is null or empty");
            return;
        }

        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        Map<String, String> compABs = GsonUtils.fromJson(config, type);
        if (compABs == null || compABs.isEmpty()) {
            Logger.i(TAG, "deleteConfigedComp: compABs is null or empty");
            return;
        }

        // Removal goes through the iterator, so data must be a modifiable list. Null entries and
        // components missing from the map are kept.
        Iterator<RemoteComponentInfo> iterator = data.iterator();
        while (iterator.hasNext()) {
            RemoteComponentInfo componentInfo = iterator.next();
            if (componentInfo != null) {
                String compId = componentInfo.uniqueName;
                if (compABs.containsKey(compId)) {
                    String ab = compABs.get(compId);
                    if (configCenter.isFlowControl(ab, false)) {
                        Logger.i(TAG, "deleteConfigedComp: the comp will been removed from compList, compId is %s", compId);
                        iterator.remove();
                    }
                }
            }
        }
    }

}
