/*
 * Decides when locally installed components should be removed, and removes them. Cleaning starts
 * either because the component directory has passed a size threshold or because enough
 * main-process starts and days have gone by since the last clean. start measures the directory and
 * picks candidates by cleanability, install age and access history. It hands them to doClean,
 * which uninstalls each one, resets the start counter and last-clean time in shared storage, and
 * passes a result to every registered listener. A built-in monitor is always registered first; it
 * keeps per-component freed sizes in its own storage and reports a summary event.
 */
package com.valdanor.pinduoduo.arch.vita.module;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.cleaner.CleanConfig;
import com.valdanor.pinduoduo.arch.vita.cleaner.CleanResult;
import com.valdanor.pinduoduo.arch.vita.cleaner.CleanerListener;
import com.valdanor.pinduoduo.arch.vita.cleaner.VitaCleaner;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.database.access.VitaAccessInfo;
import com.valdanor.pinduoduo.arch.vita.fs.local.LocalCompInfoManager;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;
import com.valdanor.pinduoduo.arch.vita.storage.IVitaMMKV;
import com.valdanor.pinduoduo.arch.vita.utils.FileUtils;
import com.valdanor.pinduoduo.arch.vita.utils.ProcessUtils;
import com.valdanor.pinduoduo.arch.vita.utils.VitaConfig;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.vita.comp.local.LocalCompListenerNotifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class VitaCleanerImpl implements VitaCleaner {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object.
     */
    private static volatile VitaCleanerImpl instance;
    private static final String TAG = "Vita.VitaCleaner";

    /**
     * 主进程启动的次数
     */
    private static final String KEY_MMKV_START_COUNT = "vita_main_process_startup_count";
    /**
     * 上次清理时间
     */
    private static final String KEY_MMKV_LAST_CLEAN_TIME = "vita_last_clean_time";

    /**
     * Copy-on-write, so doClean can iterate and notify while listeners are added or removed on
     * other threads.
     */
    private final List<CleanerListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Read once, when the singleton is created.
     */
    @NonNull
    private final CleanConfig config = VitaConfig.getCleanConfig();
    @NonNull
    private final IVitaMMKV mmkv = VitaContext.getModuleProvider().sharedMMKV();
    @NonNull
    private final VitaCleanerMonitor monitor = new VitaCleanerMonitor();

    /**
     * The monitor is registered before any caller listener. The start counter is only bumped in
     * the main process. isLongTimeWithoutClean reads this counter and doClean resets it to zero.
     */
    private VitaCleanerImpl() {
        listeners.add(monitor);
        if (ProcessUtils.isMainProcess()) {
            int startUps = mmkv.getInt(KEY_MMKV_START_COUNT);
            mmkv.putLong(KEY_MMKV_START_COUNT, startUps + 1);
        }
    }

    /**
     * Works in two passes and returns an empty map when needToRelease is zero or negative. The
     * first pass takes every cleanable component that is not new and has no access record, with no
     * stop at the target. If that falls short, the second pass walks the access records in getAll
     * order. It adds components idle for exemptDays and stops once the running total meets the
     * target, so the result can still fall short. Example: needing 50 MB with 30 MB found unused,
     * it adds idle components until the total reaches at least 50 MB.
     */
    private Map<String, LocalComponentInfo> collectCompsToReleaseSpace(long needToRelease) {
        Map<String, LocalComponentInfo> comps = new HashMap<>();
        long shouldRelease = 0;

        if (needToRelease <= 0) {
            return comps;
        }

        // 优先检查未使用过的组件
        List<LocalComponentInfo> allLocalCompInfo = VitaContext.getVitaFileManager().getAllLocalCompInfo();
        for (LocalComponentInfo info : allLocalCompInfo) {
            if (isCompNewInstall(info)) {
                // 排除最近安装的
                continue;
            }

            if (isCompCleanable(info)) {
                VitaAccessInfo accessInfo = VitaContext.getModuleProvider().vitaAccessRecorder()
                        .getInfoByCompIdVersion(info.getCompId(), info.version);

                // containsKey keeps the first entry when the list holds one component id more than
                // once, so its size is not counted twice.
                if (accessInfo == null && !comps.containsKey(info.getCompId())) {
                    long size = VitaContext.getVitaFileManager().getComponentDiskSize(info.getCompId(),
                            VitaContext.getVitaFileManager().getComponentFolder(info.getCompId()));
                    comps.put(info.getCompId(), info);
                    shouldRelease += size;
                    Logger.i(TAG, "comp id : %s is never used, try clean", info.getCompId());
                }
            }
        }

        if (shouldRelease >= needToRelease) {
            return comps;
        }

        // 再按访问记录查找长时间未使用的组件，直到释放空间达到清理目标
        List<VitaAccessInfo> allAccessInfo = VitaContext.getModuleProvider().vitaAccessRecorder().getAll();
        for (VitaAccessInfo accessInfo : allAccessInfo) {
            LocalComponentInfo info = VitaContext.getModuleProvider().localCompInfoManager()
                    .getLocalComp(accessInfo.compId);
            // Access records whose component is no longer installed locally are skipped.
            if (info != null) {
                // isLongTimeNoUse also rejects components installed in the last seven days.
                if (isCompCleanable(info) && isLongTimeNoUse(info, config.getExemptDays())) {
                    if (!comps.containsKey(accessInfo.compId)) {
                        Logger.i(TAG, "comp id : %s is long time no used, try clean", accessInfo.compId);
                        long size = VitaContext.getVitaFileManager().getComponentDiskSize(accessInfo.compId,
                                VitaContext.getVitaFileManager().getComponentFolder(accessInfo.compId));
                        comps.put(accessInfo.compId, info);
                        shouldRelease += size;
                        if (shouldRelease >= needToRelease) {
                            break;
                        }
                    }
                }
            }
        }

        return comps;
    }

    /**
     * With an empty map, listeners still get a zero-size result, but the counters are not reset,
     * so the time trigger stays armed for the next start. Only components whose uninstall succeeds
     * go into the detail maps. The reported total comes from the drop in the whole directory's
     * size, not from the sum of per-component sizes.
     */
    private void doClean(long originalSize, @NonNull Map<String, LocalComponentInfo> comps) {
        Map<String, String> compIdVersionDetails = new HashMap<>();
        Map<String, Long> compIdSizeDetails = new HashMap<>();
        if (comps.size() == 0) {
            Logger.i(TAG, "have no comp to do clean");
            CleanResult result = new CleanResult(0, compIdVersionDetails, compIdSizeDetails);
            for (CleanerListener listener : listeners) {
                listener.onCleanFinish(result);
            }
            return;
        }

        for (String s : comps.keySet()) {
            // Measured before uninstalling, so the size reflects the files about to be removed.
            long size = VitaContext.getVitaFileManager().getComponentDiskSize(s,
                    VitaContext.getVitaFileManager().getComponentFolder(s));

            boolean isSuccess = VitaContext.getModuleProvider().compFileSystem()
                    .getComponentManager(s).uninstallComp();

            if (isSuccess) {
                LocalComponentInfo info = comps.get(s);
                if (info != null) {
                    compIdVersionDetails.put(s, info.getCompVersion());
                    compIdSizeDetails.put(s, size);
                }
            }
        }

        // Reached whenever the map was non-empty, even if every uninstall failed. Both trigger
        // conditions then restart from zero.
        mmkv.putLong(KEY_MMKV_START_COUNT, 0);
        mmkv.putLong(KEY_MMKV_LAST_CLEAN_TIME, System.currentTimeMillis());

        long finalSize = FileUtils.sizeOf(VitaContext.getComponentDir());
        Logger.i(TAG, "finish clean, current component dir size %s", finalSize);
        CleanResult result = new CleanResult(originalSize - finalSize, compIdVersionDetails, compIdSizeDetails);
        for (CleanerListener listener : listeners) {
            listener.onCleanFinish(result);
        }
    }

    @NonNull
    public static VitaCleanerImpl getInstance() {
        if (instance == null) {
            synchronized (VitaCleanerImpl.class) {
                if (instance == null) {
                    instance = new VitaCleanerImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Checks run in order: null, backup component, and any upgradeType other than manual each give
     * false. Then each component tag, in list order, is matched first against the keep tags and
     * then against the clean tags, and the first match decides. Example: tags [a, b], keep [b],
     * clean [a] returns true at tag a, so the later keep tag does not protect it. A component with
     * no matching tag is not cleanable.
     */
    private boolean isCompCleanable(@Nullable LocalComponentInfo info) {
        if (info == null) {
            return false;
        }

        // 备份组件，不清理
        if (VitaContext.getVitaBackup().isBackupComp(info.getCompId())) {
            return false;
        }

        // upgradeType 非 0，不清理
        if (info.upgradeType != LocalComponentInfo.UPGRADE_TYPE_MANUAL) {
            return false;
        }

        // tags检查
        for (String tag : info.tags) {
            for (String keepTag : config.getKeepTags()) {
                if (CommandCommands.isEqual(tag, keepTag)) {
                    return false;
                }
            }
            for (String cleanTag : config.getCleanTags()) {
                if (CommandCommands.isEqual(tag, cleanTag)) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * 最近7天内是否安装
     */
    private boolean isCompNewInstall(@NonNull LocalComponentInfo info) {
        // Seven days is 604,800,000 ms. An install time in the future gives a negative difference
        // and also counts as new.
        if (System.currentTimeMillis() - info.getInstallTime() <= 7L * 24L * 60L * 60L * 1000L) {
            Logger.d(TAG, "%s is installed recently", info.getCompId());
            return true;
        }
        return false;
    }

    /**
     * 当前版本的使用信息不存在，或者距上次使用已达到阈值天数，需要清理
     *
     * @param thresholdDays 天数
     */
    private boolean isLongTimeNoUse(@NonNull LocalComponentInfo info, long thresholdDays) {
        // New installs are never idle. The access record is looked up for the component's current
        // version, and a missing record counts as idle.
        if (isCompNewInstall(info)) {
            return false;
        }

        VitaAccessInfo accessInfo = VitaContext.getModuleProvider().vitaAccessRecorder()
                .getInfoByCompIdVersion(info.getCompId(), info.getCompVersion());
        if (accessInfo == null) {
            Logger.i(TAG, "%s is never used", info.getCompId());
            return true;
        }

        try {
            // The last history entry is taken as the most recent access, in epoch milliseconds. An
            // empty history or an unparsable entry throws, and the catch below answers false.
            String recordUse = accessInfo.accessHistory.get(accessInfo.accessHistory.size() - 1);
            long lastAccessTime = Long.parseLong(recordUse);
            // Whole days by integer division. Example: 10.5 days ago gives 10, which passes a
            // threshold of 10. Negative days, meaning a last access later than now, also count as
            // idle.
            long days = (System.currentTimeMillis() - lastAccessTime) / (24L * 60L * 60L * 1000L);
            return days >= thresholdDays || days < 0;
        } catch (Exception e) {
            Logger.e(TAG, "exception in check isLongTimeNoUse", e);
            return false;
        }
    }

    /**
     * Both gates must pass. Main-process starts must reach coldStartTimes, then the days since the
     * last clean must reach activeDays or be negative.
     */
    private boolean isLongTimeWithoutClean() {
        int boot_times = mmkv.getInt(KEY_MMKV_START_COUNT);
        if (boot_times < config.getColdStartTimes()) {
            Logger.i(TAG, "little boot_times :%s , do not begin clean", boot_times);
            return false;
        }

        long mLastCleanTime = mmkv.getLong(KEY_MMKV_LAST_CLEAN_TIME);
        long days = (System.currentTimeMillis() - mLastCleanTime) / (24L * 60L * 60L * 1000L);
        Logger.i(TAG, "%s days from last clean", days);
        return days < 0 || days >= config.getActiveDays();
    }

    @Override
    public synchronized void addListener(@NonNull CleanerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @NonNull
    @Override
    public Map<String, Long> getCleanRecord() {
        return monitor.getCleanRecord();
    }

    @Override
    public void removeListener(@NonNull CleanerListener listener) {
        listeners.remove(listener);
    }

    @WorkerThread
    @Override
    public void start(@Nullable CleanerListener listener) {
        if (listener != null) {
            addListener(listener);
        }

        long currentSize = FileUtils.sizeOf(VitaContext.getComponentDir());
        Logger.i(TAG, "calculate component dir size %s", currentSize);

        // 文件大小已经超过文件控制大小，立即开始清理
        if (currentSize >= config.getFileThreshold() * 1000L * 1000L) {
            // If targetSize is at or above the current size, this is zero or negative, and doClean
            // receives an empty map.
            long toRelease = currentSize - config.getTargetSize() * 1000L * 1000L;
            Map<String, LocalComponentInfo> comps = collectCompsToReleaseSpace(toRelease);
            doClean(currentSize, comps);
        } else {
            // 时间触发的清理
            if (!isLongTimeWithoutClean()) {
                Logger.i(TAG, "do not need begin clean");
                return;
            }
            Map<String, LocalComponentInfo> infos = new HashMap<>();
            List<LocalComponentInfo> allLocalCompInfo = VitaContext.getVitaFileManager().getAllLocalCompInfo();
            for (LocalComponentInfo info : allLocalCompInfo) {
                if (isCompCleanable(info) && isLongTimeNoUse(info, config.getDaysWithoutUse())) {
                    infos.put(info.getCompId(), info);
                }
            }
            doClean(currentSize, infos);
        }
    }

    /**
     * 清理结果监听 - 用于输出清理结果和释放的空间
     */
    public static class VitaCleanerMonitor implements CleanerListener, LocalCompInfoManager.Listener {

        /**
         * Name of the monitor's own storage, kept apart from the shared store, with one long entry
         * per cleaned component id.
         */
        private static final String VITA_CLEAN_MMAP_ID = "vita_comp_clean_record";

        @NonNull
        private final IVitaMMKV mmkv;

        {
            // Opened in an instance initializer, so every monitor instance opens the same named
            // store.
            mmkv = VitaContext.getVitaProvider().provideMmkv(VITA_CLEAN_MMAP_ID, true, null);
        }

        /**
         * Copies every key in the store, each read as a long.
         */
        @NonNull
        public Map<String, Long> getCleanRecord() {
            Map<String, Long> map = new HashMap<>();
            for (String key : mmkv.getAllKeys()) {
                map.put(key, mmkv.getLong(key));
            }
            return map;
        }

        @Override
        public void onCleanFinish(@NonNull CleanResult result) {
            Map<String, Long> compIdSizeDetails = result.getCompIdSizeDetails();
            Map<String, String> compIdVersionDetails = result.getCompIdVersionDetails();
            Map<String, String> versionMap = new HashMap<>();
            for (Map.Entry<String, Long> entry : compIdSizeDetails.entrySet()) {
                mmkv.putLong(entry.getKey(), entry.getValue());
                versionMap.put("version_" + entry.getKey(), compIdVersionDetails.get(entry.getKey()));
            }

            Map<String, String> tagMap = new HashMap<>();
            Map<String, Long> longMap = new HashMap<>();
            tagMap.put("track_key", "auto_clean");
            tagMap.put("count", String.valueOf(compIdSizeDetails.size()));
            longMap.put("size", result.getTotalSize());
            longMap.put("count", Long.valueOf(String.valueOf(compIdSizeDetails.size())));
            Logger.i(TAG, "on Clean Finish, tagMap %s, longMap %s", tagMap, longMap);
            VitaContext.getVitaReporter().onReport(91212L, tagMap, versionMap, null, longMap);
        }

        @Override
        public void onCompAdd(@NonNull LocalComponentInfo info, boolean allDownload) {
            // The freed-size record is dropped only when allDownload is true, so getCleanRecord
            // stops listing a component once it is fully downloaded again.
            if (allDownload) {
                mmkv.remove(info.getCompId());
            }
        }

        @Override
        public void onCompUpgrade(@NonNull LocalComponentInfo oldInfo, @NonNull LocalComponentInfo newInfo, boolean allDownload) {
            // Keyed by the new info's id.
            if (allDownload) {
                mmkv.remove(newInfo.getCompId());
            }
        }

        @Override
        public void onCompDowngrade(LocalComponentInfo oldInfo, LocalComponentInfo newInfo, boolean allDownload) {
            // Downgrade and removal are not tracked here; this monitor only forwards them to the
            // notifier.
            LocalCompListenerNotifier.notifyCompDowngrade(this, oldInfo, newInfo, allDownload);
        }

        @Override
        public void onCompRemove(LocalComponentInfo info, boolean isRollback) {
            LocalCompListenerNotifier.notifyCompRemove(this, info, isRollback);
        }
    }
}
