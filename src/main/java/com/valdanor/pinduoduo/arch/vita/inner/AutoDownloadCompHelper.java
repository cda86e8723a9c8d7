/*
 * Keeps a persistent offline index for auto-upgrade components that are deleted to save space, so
 * they can be listed and brought back later. execClean picks candidates by prefix lists and usage
 * statistics, and execCleanByCompKey removes a component while recording its version, build
 * number, size and file set. updateIndex refreshes a file set from a downloaded index, and
 * updateVisit counts hits on indexed files until the record is dropped. Three key-value stores and
 * the in-memory mIndexes cache hold the shared state, and most work is posted to the BS handler
 * thread in the main process only.
 */
package com.valdanor.pinduoduo.arch.vita.inner;

import android.util.Pair;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.valdanor.core.ab.AbTest;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.arch.vita.IConfigCenter;
import com.valdanor.pinduoduo.arch.vita.client.OfflineIndexComponentInfo;
import com.valdanor.pinduoduo.arch.vita.client.UpdateComp;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.fs.index.IndexComponent;
import com.valdanor.pinduoduo.arch.vita.fs.index.IndexComponentManager;
import com.valdanor.pinduoduo.arch.vita.model.IVitaComponent;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;
import com.valdanor.pinduoduo.arch.vita.storage.IVitaMMKV;
import com.valdanor.pinduoduo.arch.vita.utils.ABUtils;
import com.valdanor.pinduoduo.arch.vita.utils.ApmTool;
import com.valdanor.pinduoduo.arch.vita.utils.CompIdUtils;
import com.valdanor.pinduoduo.arch.vita.utils.GsonUtils;
import com.valdanor.pinduoduo.arch.vita.utils.Maps;
import com.valdanor.pinduoduo.arch.vita.utils.ReportUtil;
import com.valdanor.pinduoduo.arch.vita.utils.VitaUtils;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.vita.comp.task.AutoDownloadTask;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import app.util.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single shared instance; as the IndexComponentManager it exposes each recorded component key with
 * its saved version and build number.
 */
public class AutoDownloadCompHelper implements IndexComponentManager {
    private static final String TAG = "Vita.AutoDownloadCompHelper";
    private static final AutoDownloadCompHelper sCompAutoRestoreHelper = new AutoDownloadCompHelper();

    /**
     * Config-center key whose JSON may set cleanMonitorDays, cleanMonitorCount,
     * compPrefixWhiteList, cleanCompPrefixList and recoveryCount; missing fields keep the defaults
     * below.
     */
    private final String CONFIG_KEY = "component.auto_comp_clean_config";

    /**
     * In mOfflineCompInfoMMKV a component key maps to its version, key plus this suffix to its
     * build number, and key plus the size suffix to its size; readers skip suffixed keys, so only
     * base keys count as components.
     */
    private final String COMP_BUILD_NO_SUFFIX = "_buildNo";
    private final String COMP_SIZE_SUFFIX = "_size";
    private final String COMP_INDEX_SUFFIX = "_index.json";
    /**
     * Boolean flag key in the same store marking that updateSize has already run; it is not a
     * component and is skipped when listing or summing.
     */
    private final String COMP_UPDATE_SIZE = "auto_clean_update_size_5940";

    /**
     * Maps a component key to the file paths from its index; filled lazily from mIndexMMKV by
     * updateVisit and replaced by updateIndex and execCleanByCompKey.
     */
    private final Map<String, Set<String>> mIndexes = new ConcurrentHashMap<>();

    private final IVitaMMKV mIndexMMKV;
    private final IVitaMMKV mVisitMMKV;
    /**
     * Keys already counted in this process run, so the persisted visit count of a component grows
     * by at most one per run.
     */
    private final Set<String> mHasRecordComp = Collections.synchronizedSet(new HashSet<>());

    private final IVitaMMKV mOfflineCompInfoMMKV;

    /**
     * With these defaults, statistics of 120 cold starts and 20 days pass both checks in
     * execClean, while 120 and 10 do not.
     */
    private int mCleanMonitorDays = 15;//监控天数
    private int mCleanMonitorCount = 100;//监控次数

    /**
     * Prefixes that protect a key from execClean; they are checked before mCleanCompPrefixList, so
     * a key matching both is kept.
     */
    private final List<String> mCompPrefixWhiteList = new ArrayList<>();

    /**
     * A key must start with one of these prefixes to be cleaned by execClean; filled from config
     * and by addCleanCompPrefix.
     */
    private final List<String> mCleanCompPrefixList = new ArrayList<>();

    /**
     * Number of counted visits at which updateVisit drops a component's offline record.
     */
    private int mRecoveryCount = 3;

    private AutoDownloadCompHelper() {
        // The stores are opened in every process, but config loading and pruning below run only in
        // the main process.
        mIndexMMKV = VitaContext.getVitaProvider().provideMmkv("vita_comp_offline_index", false, null);
        mVisitMMKV = VitaContext.getVitaProvider().provideMmkv("vita_comp_offline_visit_count", false, null);
        mOfflineCompInfoMMKV = VitaContext.getVitaProvider().provideMmkv("vita_comp_offline_comp_info_index", false, null);
        if(!VitaUtils.isMainProcess()){
            return;
        }
        ThreadHandler threadHandler = ThreadPoolDelegate.InstanceHolder.INSTANCE.getHandler(ThreadBiz.BS);
        // Config is read on the BS handler; until this task runs, the fields keep their defaults
        // and the prefix lists stay empty.
        threadHandler.handler.post(() -> {
            IConfigCenter configCenter = VitaContext.getConfigCenter();
            String config = "{}";
            if (configCenter != null) {
                config = configCenter.getConfiguration(CONFIG_KEY, "{}");
            }
            try {
                JSONObject jsonObject = new JSONObject(config);
                mCleanMonitorDays = jsonObject.optInt("cleanMonitorDays", mCleanMonitorDays);
                mCleanMonitorCount = jsonObject.optInt("cleanMonitorCount", mCleanMonitorCount);
                JSONArray whiteListArray = jsonObject.optJSONArray("compPrefixWhiteList");
                if (whiteListArray != null) {
                    for (int i = 0; i < whiteListArray.length(); i++) {
                        mCompPrefixWhiteList.add(whiteListArray.getString(i));
                    }
                }
                JSONArray cleanPrefixArray = jsonObject.optJSONArray("cleanCompPrefixList");
                if (cleanPrefixArray != null) {
                    for (int i = 0; i < cleanPrefixArray.length(); i++) {
                        mCleanCompPrefixList.add(cleanPrefixArray.getString(i));
                    }
                }
                mRecoveryCount = jsonObject.optInt("recoveryCount", mRecoveryCount);

            } catch (Exception e) {
                // On a parse failure, anything not yet read keeps its default, while fields set
                // before the failing step stay applied.
                Logger.e(TAG, "parse config error", e);
            }

            // Prunes records whose component is still installed but is no longer auto-upgrade or
            // is a backup component; keys with no local info are left as they are.
            String[] allKey = this.mOfflineCompInfoMMKV.getAllKeys();
            if (allKey == null) {
                return;
            }

            for (String key : allKey) {
                if (key.endsWith(COMP_BUILD_NO_SUFFIX)
                        || key.endsWith(COMP_SIZE_SUFFIX)) {
                    continue;
                }
                LocalComponentInfo info = VitaFileManager.get().getLocalComponent(key);
                if (info == null) {
                    continue;
                }
                if (info.upgradeType != LocalComponentInfo.UPGRADE_TYPE_AUTO || isBackupComp(key)) {
                    Logger.i(TAG, "remove offline index because of component upgrade type is not auto\uff0ckey=%s", key);
                    removeOfflineIndexInfo(key);
                }

            }

        });

    }


    public static AutoDownloadCompHelper get() {
        return sCompAutoRestoreHelper;
    }

    /**
     * An empty key is never a backup; otherwise the answer comes from the backup service when
     * optBackupComp is on, else from matching uniqueName against the manager's backup list.
     */
    private boolean isBackupComp(String key) {
        if (CommandCommands.isEmpty(key)) {
            return false;
        }
        if (VitaContext.getVitaProvider().optBackupComp()) {
            return VitaContext.getVitaBackup().isBackupComp(key);
        } else {
            List<IVitaComponent> backupCompList = VitaContext.getVitaManager().getBackupCompList();
            if (backupCompList != null) {
                for (IVitaComponent comp : backupCompList) {
                    if (CommandCommands.stringEquals(key, comp.uniqueName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Duplicates are allowed; removeCleanCompPrefix drops only the first equal entry.
     */
    public void addCleanCompPrefix(String prefix) {
        mCleanCompPrefixList.add(prefix);
    }

    public void removeCleanCompPrefix(String prefix) {
        mCleanCompPrefixList.remove(prefix);
    }


    /**
     * Returns at once when the key is empty, the auto-clean switch is off or this is not the main
     * process; the check and any deletion run later on the BS handler.
     */
    @AnyThread
    public void execClean(String key) {
        if (CommandCommands.isEmpty(key)) {
            return;
        }
        if (!ABUtils.isOpenAutoDownloadClean()) {
            return;
        }
        if(!VitaUtils.isMainProcess()){
            return;
        }
        ThreadHandler threadHandler = ThreadPoolDelegate.InstanceHolder.INSTANCE.getHandler(ThreadBiz.BS);
        threadHandler.handler.post(() -> {
            LocalComponentInfo info = VitaFileManager.get().getLocalComponent(key);
            if (info == null) {
                return;
            }
            //只清理自动更新组件
            if (info.upgradeType != LocalComponentInfo.UPGRADE_TYPE_AUTO || isBackupComp(key)) {
                return;
            }

            // A key is cleaned only if it matches no white-list prefix, matches a clean prefix and
            // has been unused long enough; empty prefixes are skipped because every string starts
            // with an empty string.
            boolean match = false;
            for (String prefix: mCompPrefixWhiteList) {
                if (CommandCommands.isEmpty(prefix)) {
                    continue;
                }
                if (key.startsWith(prefix)) {
                    //白名单包含
                    match = true;
                    break;
                }
            }
            //白名单优先于清理列表
            if (match) {
                Logger.i(TAG, "component is in white list, key=%s", key);
                return;
            }

            match = false;
            for (String prefix: mCleanCompPrefixList) {
                if (CommandCommands.isEmpty(prefix)) {
                    continue;
                }
                if (key.startsWith(prefix)) {
                    match = true;
                    break;
                }
            }
            if (match) {
                // first is the cold-start count and second the number of days, as logged below;
                // both must reach their thresholds.
                Pair<Integer, Integer> pair = CompResourceVisitHelper.getInstance().getNoUsedStatisticsInfo(key);
                Logger.i(TAG, "check auto download component: key=%s coldStart=%d  days=%d", key, pair.first, pair.second);
                if (pair.first >= mCleanMonitorCount && pair.second >= mCleanMonitorDays) {
                    execCleanByCompKey(key, "deleteAuto");
                }

            }
        });
    }

    /**
     * @return 是否清理成功&包大小
     */
    public Pair<Boolean, Long> execCleanByCompKey(String key, String type) {
        // Returns (false, 0) when the component is not installed; otherwise the second value is
        // the disk size before deletion, while the stores and reports use that size divided by
        // 1024.
        LocalComponentInfo localInfo = VitaFileManager.get().getLocalComponent(key);

        if (localInfo == null) {
            Logger.e(TAG, "localInfo is null");
            return new Pair<Boolean, Long>(false, 0L);
        }

        Logger.i(TAG, "start to clean auto download component: key=%s", key);
        // Copies the file list into a fresh set, so a missing or empty list becomes an empty set.
        Set<String> files = new HashSet<>();
        Set<String> set = VitaFileManager.get().getComponentFiles(key);
        if (!CommandCommands.isEmptyCollection(set)) {
            files.addAll(set);
        }

        long size = VitaFileManager.get().getComponentDiskSize(key, VitaFileManager.get().getComponentFolder(key));
        boolean success;

        // For deleteAuto with the flow-control flag off, the record is written and the report sent
        // before removeCompInfo runs, whatever it returns; every other case removes first and
        // records only when removal succeeds.
        if (CommandCommands.stringEquals(type, "deleteAuto") && !AbTest.instance().isFlowControl("ab_vita_delete_auto_5890", false)) {
            this.mOfflineCompInfoMMKV.putString(key, localInfo.version).commit();
            this.mOfflineCompInfoMMKV.putString(StringHelper.concatTwo(key, COMP_BUILD_NO_SUFFIX), localInfo.buildNumber).commit();
            this.mOfflineCompInfoMMKV.putFloat(StringHelper.concatTwo(key, COMP_SIZE_SUFFIX), size / 1024F).commit();
            this.mIndexMMKV.putStringSet(key, files).commit();
            // Keeps the cache in step with the persisted set, so updateVisit sees the new entry
            // without reloading it.
            mIndexes.put(key, files);
            success = VitaContext.getVitaManager().removeCompInfo(key);
            ReportUtil.report("autoClean", Maps.create("type", "deleteAuto").put("componentId",
                            CompIdUtils.getCompId(key)).
                            put("deviceOptExpValue", ApmTool.getExpValue("ab_storage_low_system_device_opt", "0")).
                            map(),
                    Maps.create("version", localInfo.version).map(),
                    Maps.create("deleteSize", size / 1024F).map(), null);
            Logger.i(TAG, "clean auto download component success, key=%s", key);

        } else if (success = VitaContext.getVitaManager().removeCompInfo(key)) {
            this.mOfflineCompInfoMMKV.putString(key, localInfo.version).commit();
            this.mOfflineCompInfoMMKV.putString(StringHelper.concatTwo(key, COMP_BUILD_NO_SUFFIX), localInfo.buildNumber).commit();
            this.mOfflineCompInfoMMKV.putFloat(StringHelper.concatTwo(key, COMP_SIZE_SUFFIX), size / 1024F).commit();
            this.mIndexMMKV.putStringSet(key, files).commit();
            mIndexes.put(key, files);
            ReportUtil.report("autoClean", Maps.create("type", "deleteAuto").put("componentId",
                            CompIdUtils.getCompId(key)).
                            put("deviceOptExpValue", ApmTool.getExpValue("ab_storage_low_system_device_opt", "0")).
                            map(),
                    Maps.create("version", localInfo.version).map(),
                    Maps.create("deleteSize", size / 1024F).map(), null);
            Logger.i(TAG, "clean auto download component success, key=%s", key);
        }
        return new Pair<>(success, size);
    }

    @NonNull
    @Override
    public List<IndexComponent> getAllIndexComponents() {
        // Each base key becomes an IndexComponent; a missing build number yields null and the
        // version falls back to 0.0.0.
        List<IndexComponent> list = new ArrayList<>();
        String[] allKey = this.mOfflineCompInfoMMKV.getAllKeys();
        if (allKey == null) {
            return list;
        }
        for (String key : allKey) {
            if (key.endsWith(COMP_BUILD_NO_SUFFIX)
                    || key.endsWith(COMP_SIZE_SUFFIX)) {
                continue;
            }
            String version = mOfflineCompInfoMMKV.getString(key, "0.0.0");
            String buildNo = mOfflineCompInfoMMKV.getString(key + COMP_BUILD_NO_SUFFIX, null);
            list.add(new IndexComponent(key, version, buildNo));

        }
        return list;
    }


    @Override
    public IndexComponent getIndexComponent(String key) {
        // Only the presence of the base key decides; suffix entries alone do not make a component.
        if (!this.mOfflineCompInfoMMKV.contains(key)) {
            return null;
        }
        String version = mOfflineCompInfoMMKV.getString(key, "0.0.0");
        String buildNo = mOfflineCompInfoMMKV.getString(key + COMP_BUILD_NO_SUFFIX, null);
        return new IndexComponent(key, version, buildNo);
    }

    @NonNull
    public List<UpdateComp> getOfflineIndexComps() {
        // Empty when the auto-clean switch is off; otherwise each base key becomes an UpdateComp
        // with the same defaults as getAllIndexComponents.
        List<UpdateComp> list = new ArrayList<>();
        if (!ABUtils.isOpenAutoDownloadClean()) {
            return list;
        }
        String[] allKey = this.mOfflineCompInfoMMKV.getAllKeys();
        if (allKey == null) {
            return list;
        }
        for (String key : allKey) {
            if (key.endsWith(COMP_BUILD_NO_SUFFIX)
                    || key.endsWith(COMP_SIZE_SUFFIX)
                    || key.equals(COMP_UPDATE_SIZE)) {
                continue;
            }

            String version = mOfflineCompInfoMMKV.getString(key, "0.0.0");
            String buildNo = mOfflineCompInfoMMKV.getString(key + COMP_BUILD_NO_SUFFIX, null);
            list.add(UpdateComp.fromOfflineIndexComp(key, version, buildNo));

        }
        return list;
    }


    public void reportAutoCleanData() {

        // Runs on the BS handler and sends one deleteSum report each time, with zero size and
        // count when nothing is recorded.
        ThreadHandler threadHandler = ThreadPoolDelegate.InstanceHolder.INSTANCE.getHandler(ThreadBiz.BS);
        threadHandler.handler.post(() -> {
            long count = 0;
            float totalSize = 0;
            String[] allKey = this.mOfflineCompInfoMMKV.getAllKeys();
            if (allKey != null
                    && allKey.length > 0) {
                // Sizes are corrected before summing, so the total uses the adjusted values.
                updateSize(allKey);
                for (String key : allKey) {
                    if (key.endsWith(COMP_BUILD_NO_SUFFIX)
                            || key.endsWith(COMP_SIZE_SUFFIX)
                            || key.equals(COMP_UPDATE_SIZE)) {
                        continue;
                    }
                    // A record without a size entry adds 0; for example, records of 200 and 50.5
                    // report deleteSize 250.5 and amount 2.
                    totalSize += mOfflineCompInfoMMKV.getFloat(key + COMP_SIZE_SUFFIX, 0F);

                    count += 1;
                }

            }

            Logger.i(TAG, "report auto download component clean total size, size=%f", totalSize);
            ReportUtil.report("autoClean", Maps.create("type", "deleteSum").
                            put("deviceOptExpValue", ApmTool.getExpValue("ab_storage_low_system_device_opt", "0")).
                            map(),
                    null,
                    Maps.create("deleteSize", totalSize).map(),
                    Maps.create("amount", count).map());
        });
    }

    /**
     * 解析索引文件
     */
    @AnyThread
    public void updateIndex(@NonNull OfflineIndexComponentInfo info) {
        // Does nothing unless the switch is on, the info has both a unique name and an index URL,
        // and this is the main process; the work then runs as an AutoDownloadTask on the BS
        // handler.
        if (!ABUtils.isOpenAutoDownloadClean()) {
            return;
        }
        if (CommandCommands.isEmpty(info.getUniqueName()) || CommandCommands.isEmpty(info.getIndexUrl())) {
            return;
        }

        if(!VitaUtils.isMainProcess()){
            return;
        }

        ThreadHandler threadHandler = ThreadPoolDelegate.InstanceHolder.INSTANCE.getHandler(ThreadBiz.BS);
        threadHandler.handler.post(new AutoDownloadTask(this, info));
    }


    @AnyThread
    public void updateVisit(String uniKey) {
        // Takes a file path and counts a visit against the single component whose index contains
        // it.
        if (!ABUtils.isOpenAutoDownloadClean()) {
            return;
        }

        if (CommandCommands.isEmpty(uniKey)) {
            return;
        }

        if(!VitaUtils.isMainProcess()){
            return;
        }

        ThreadHandler threadHandler = ThreadPoolDelegate.InstanceHolder.INSTANCE.getHandler(ThreadBiz.BS);

        threadHandler.handler.post(() -> {
                    // The keys come from the persisted index store rather than mIndexes, so sets
                    // written in earlier runs are loaded into the cache here.
                    String[] allKey = this.mIndexMMKV.getAllKeys();
                    if (allKey == null || allKey.length == 0) {
                        Logger.d(TAG, "no offline index component");
                        return;
                    }

                    List<String> keyList = new ArrayList<>();
                    for (String key : allKey) {
                        //捋一遍
                        if (!mIndexes.containsKey(key)) {
                            Set<String> set = this.mIndexMMKV.getStringSet(key);
                            // A key with no stored set gets an empty set, which never matches, so
                            // it is not reloaded on every visit.
                            if (set == null) {
                                set = new HashSet<>();
                            }
                            mIndexes.put(key, set);
                        }
                        Set<String> set = mIndexes.get(key);
                        if (set != null && set.contains(uniKey)) {
                            keyList.add(key);
                        }
                    }
                    // A path found in more than one index is ambiguous and counts for none.
                    if (keyList.size() > 1) {
                        Logger.i(TAG, "There's two comps, path=%s", uniKey);
                        return;
                    } else if (keyList.size() == 1) {
                        String key = keyList.get(0);
                        // Stops a second count for the same component in this run.
                        if (mHasRecordComp.contains(key)) {
                            return;
                        }
                        // Worked case with recoveryCount 3: the count is 1 and then 2 after the
                        // first two runs that touch the component; in the third run it reaches 3
                        // and the record is removed instead of stored.
                        int visitCount = mVisitMMKV.getInt(key, 0);
                        visitCount++;
                        Logger.i(TAG, "offline index visit info: key=%s  currentVisitCount=%d", key, visitCount);
                        if (visitCount >= mRecoveryCount) {
                            Logger.i(TAG, "remove auto comp offline index: key=%s  recoveryCount=%d", key, mRecoveryCount);
                            // Read before removal so the report can still carry the version.
                            String version = mOfflineCompInfoMMKV.getString(key, "");
                            //删除索引，走自动下载流程
                            removeOfflineIndexInfo(key);

                            ReportUtil.report("autoClean", Maps.create("type", "recoveryDownload").put("componentId",
                                            CompIdUtils.getCompId(key)).
                                            put("deviceOptExpValue", ApmTool.getExpValue("ab_storage_low_system_device_opt", "0")).
                                            map(),
                                    Maps.create("version", version).map(),
                                    null,
                                    null);

                        } else {
                            // Persisted only below the threshold; when the record is removed,
                            // removeOfflineIndexInfo clears the count.
                            mVisitMMKV.putInt(key, visitCount).commit();
                            mHasRecordComp.add(key);
                        }
                    }
                }
        );
    }

    /**
     * Receives the file set parsed from a downloaded index and, on the BS handler, replaces the
     * cache entry and persists the version, build number and set, with no main-process check and
     * no change to the size entry.
     */
    final void updateIndex(@NonNull String key, String version, String buildNumber, @NonNull Set<String> set) {
        if (!ABUtils.isOpenAutoDownloadClean()) {
            return;
        }
        ThreadHandler threadHandler = ThreadPoolDelegate.InstanceHolder.INSTANCE.getHandler(ThreadBiz.BS);

        threadHandler.handler.post(() -> {
            mIndexes.remove(key);
            mIndexes.put(key, set);
            mOfflineCompInfoMMKV.putString(key, version).commit();
            mOfflineCompInfoMMKV.putString(key + COMP_BUILD_NO_SUFFIX, buildNumber).commit();
            mIndexMMKV.putStringSet(key, set).commit();

            Logger.i(TAG, "update index success, key=%s version=%s fileSize=%d",
                    key, version, set.size());
        });
    }

    /**
     * Clears the visit count, the version, build number and size entries, and the cache entry for
     * one key; an empty key or a disabled switch makes it a no-op.
     */
    private void removeOfflineIndexInfo(String key) {
        if(CommandCommands.isEmpty(key)){
            return;
        }

        if (!ABUtils.isOpenAutoDownloadClean()) {
            return;
        }

        this.mVisitMMKV.remove(key).commit();
        this.mOfflineCompInfoMMKV.remove(key).commit();
        this.mOfflineCompInfoMMKV.remove(key + COMP_BUILD_NO_SUFFIX).commit();
        this.mOfflineCompInfoMMKV.remove(key + COMP_SIZE_SUFFIX).commit();
        this.mIndexes.remove(key);
    }

    /**
     * One-time size correction, skipped when flow control is off or the done flag is already set.
     */
    private void updateSize(String[] allKey) {
        if (!AbTest.instance().isFlowControl("ab_vita_auto_clean_update_size_5910", true)) {
            return;
        }
        if (this.mOfflineCompInfoMMKV.getBoolean(COMP_UPDATE_SIZE, false)) {
            return;
        }

        IConfigCenter configCenter = VitaContext.getConfigCenter();

        String cfg = "";
        if (configCenter != null) {
            cfg = configCenter.getConfiguration("component.auto_clean_update_size", "");
        }
        // Config maps component keys to expected sizes; a null or empty map returns without
        // setting the flag, so the next report tries again.
        Map<String, Float> sizeMap = (Map<String, Float>) GsonUtils.fromJson(cfg, new TypeToken<Map<String, Float>>() {
        }.getType());
        if (sizeMap == null || sizeMap.isEmpty()) {
            return;
        }
        // A stored size more than ten times the expected value is divided by 1024 once; for
        // example, a stored 51200 with expected 50 exceeds 500 and becomes 50, while a stored 400
        // stays.
        for (String key : allKey) {
            float originSize = this.mOfflineCompInfoMMKV.getFloat(key + COMP_SIZE_SUFFIX, 0f);
            if (sizeMap.containsKey(key)
                    && sizeMap.get(key) != null
                    && originSize > 10 * sizeMap.get(key)) {
                float size = originSize / 1024F;
                this.mOfflineCompInfoMMKV.putFloat(StringHelper.concatTwo(key, COMP_SIZE_SUFFIX), size).commit();
            }
        }
        // Set after the pass so later reports do not divide again.
        this.mOfflineCompInfoMMKV.putBoolean(COMP_UPDATE_SIZE, true).commit();
    }
}
