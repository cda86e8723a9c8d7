/*
 * Implements the component manager. In the main process it unpacks bundled backup components on a
 * pool thread, then notifies init listeners and schedules the first update check; other processes
 * only compress backups or apply low-power control. Update checks go through pddHandler:
 * fireCheckUpdateMsg queues one MESSAGE_CHECK_UPDATE, and MainCallback turns it into
 * checkUpdateNow, which stops on low disk and waits for backup processing unless forced. Resource
 * lookups map a component key and relative path to an installed file, a flat asset URL or an
 * on-demand unpack of a compressed backup, each gated by version control. The listener lists, the
 * blacklist and isBackupCompProcessed are shared by these paths and the threads that call them.
 */
package com.valdanor.pinduoduo.arch.vita;

import android.app.PddActivityThread;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.valdanor.core.ab.AbTest;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.backup.VitaBackupMonitor;
import com.valdanor.pinduoduo.arch.vita.constants.VitaConstants;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.fileseparate.FileSeparatePatchManagerImpl;
import com.valdanor.pinduoduo.arch.vita.fs.comp.CompReadMonitor;
import com.valdanor.pinduoduo.arch.vita.fs.comp.DirVitaComp;
import com.valdanor.pinduoduo.arch.vita.fs.comp.VitaComp;
import com.valdanor.pinduoduo.arch.vita.fs.comp.VitaCompProxy;
import com.valdanor.pinduoduo.arch.vita.fs.executor.FsOperationExecutor;
import com.valdanor.pinduoduo.arch.vita.function.VersionBlockHelper;
import com.valdanor.pinduoduo.arch.vita.inner.BackupCompDecompressControl;
import com.valdanor.pinduoduo.arch.vita.inner.BackupCompDecompressTask;
import com.valdanor.pinduoduo.arch.vita.inner.CompResourceVisitHelper;
import com.valdanor.pinduoduo.arch.vita.inner.FakeCompHelper;
import com.valdanor.pinduoduo.arch.vita.inner.UpdateStatus;
import com.valdanor.pinduoduo.arch.vita.inner.VitaDownload;
import com.valdanor.pinduoduo.arch.vita.inner.VitaDownloaderV2;
import com.valdanor.pinduoduo.arch.vita.inner.VitaFileManager;
import com.valdanor.pinduoduo.arch.vita.model.ComponentData;
import com.valdanor.pinduoduo.arch.vita.model.FetchRequestInfo;
import com.valdanor.pinduoduo.arch.vita.model.IVitaComponent;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;
import com.valdanor.pinduoduo.arch.vita.module.LowPower;
import com.valdanor.pinduoduo.arch.vita.module.ModuleProviderImpl;
import com.valdanor.pinduoduo.arch.vita.module.VersionControl;
import com.valdanor.pinduoduo.arch.vita.monitor.ReadMonitor;
import com.valdanor.pinduoduo.arch.vita.record.access.CompIdVerUtils;
import com.valdanor.pinduoduo.arch.vita.storage.DiskSpaceMonitor;
import com.valdanor.pinduoduo.arch.vita.storage.IVitaMMKV;
import com.valdanor.pinduoduo.arch.vita.utils.ApmTool;
import com.valdanor.pinduoduo.arch.vita.utils.CompIdUtils;
import com.valdanor.pinduoduo.arch.vita.utils.Maps;
import com.valdanor.pinduoduo.arch.vita.utils.ProcessUtils;
import com.valdanor.pinduoduo.arch.vita.utils.ReportUtil;
import com.valdanor.pinduoduo.arch.vita.utils.VitaAB;
import com.valdanor.pinduoduo.arch.vita.utils.VitaUtils;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.vita.task.CleanTask;
import com.valdanor.pinduoduo.vita.task.CompressBackupTask;
import com.valdanor.pinduoduo.vita.task.DecompressTask;
import com.valdanor.pinduoduo.vita.task.InitCallbackTask;
import com.valdanor.pinduoduo.vita.task.LowPowerListener;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class VitaManagerImpl extends VitaManager {
    private static final String TAG = "Vita.VitaManagerImpl";

    /**
     * Written into Message.arg1 for a forced check and reused in arg2 to mean skipExecute;
     * MainCallback compares both args against this value.
     */
    private static final int FORCE_CHECK_UPDATE_FLAG = 1;
    private static final int MESSAGE_CHECK_UPDATE = 1;
    /**
     * Default wait of 10,000 ms after cold start before the first real update check;
     * checkUpdateDelay starts from it and may grow by the scatter value in checkUpdateWhenInit.
     */
    private static final int CHECK_UPDATE_DELAY = 10 * 1000;

    /**
     * 30 * 1024 * 1024 = 31,457,280 bytes; checkUpdateNow stops when free internal space is below
     * minNeededBytes, which starts at this value.
     */
    private static final long MIN_DISK_LIMIT = 30 * 1024 * 1024;

    /**
     * 冷启动更新component的标识位
     */
    private static final int COLD_START_UPDATE_FLAG = 1;

    /**
     * 检查component更新的Handler
     */
    private final ThreadHandler pddHandler;
    /**
     * 文件存储管理
     */
    private final VitaFileManager vitaFileManager;
    /**
     * 每次检查component更新的间隔
     */
    private long checkUpdateDelay = CHECK_UPDATE_DELAY;
    /**
     * 磁盘容量限制
     * 默认30M空限制
     */
    private long minNeededBytes = MIN_DISK_LIMIT;
    /**
     * Called by checkUpdateNow and invokeOnLowStorage when free space is below minNeededBytes;
     * when null, only the log and tracking happen.
     */
    private OnLowStorageListener onLowStorageListener;
    /**
     * 冷启动开始时间
     */
    private long applicationStartTime;

    /**
     * 把备份组件情况解压最大等待事件
     */
    private static final int MAX_ALLOW_BACKUP_EXTRACT_DURATION = 30 * 1000;

    /**
     * 备份组件解压重试最多5次
     */
    private static final int BACKUP_COMPONENTS_APPLY_RETRY_MAX = 5;
    /**
     * Counts failed backup apply rounds across all runs of processBackupComp; once it reaches
     * BACKUP_COMPONENTS_APPLY_RETRY_MAX, no further attempt is made.
     */
    private int retryApplyBackupComponent = 0;

    /**
     * Holds how one init listener wants to be called back; invokeInitListener uses callbackLooper
     * first, then mainThreadCallback, and otherwise calls on the current thread.
     */
    public static class OnVitaInitCallback {
        @NonNull
        public OnVitaInitListener listener;
        public Looper callbackLooper;
        public boolean mainThreadCallback;

        public OnVitaInitCallback(@NonNull OnVitaInitListener listener,
                           @Nullable Looper callbackLooper, boolean mainThreadCallback) {
            this.listener = listener;
            this.callbackLooper = callbackLooper;
            this.mainThreadCallback = mainThreadCallback;
        }
    }

    /**
     * Set once backup components have been handled, or when a check gets past the guard in
     * checkUpdateNow; volatile because the pool thread in processBackupComp writes it and handler
     * callbacks read it.
     */
    private volatile boolean isBackupCompProcessed = false;

    /**
     * 组件黑名单
     */
    private final Set<String> blacklistComps = Collections.synchronizedSet(new HashSet<>());

    /**
     * 回调监听列表
     * 由VitaManager#addOnVitaInitListener()注册
     */
    private final List<OnVitaInitCallback> onVitaInitListenerList = new ArrayList<>();
    /**
     * addOnCompUpdateListener()添加的监听，在组件开始更新和完成更新时回调
     */
    private final List<OnCompUpdateListener> onCompUpdateListenerList = new CopyOnWriteArrayList<>();
    /**
     * Internal listeners that, unlike OnCompUpdateListener, receive the success flag and
     * ResultInfo in invokeCompFinishUpdate; copy-on-write, so adding and removing are allowed
     * while a dispatch loop runs.
     */
    private final List<VitaManager.OnInnerCompUpdateListener> onInnerCompUpdateListenerList = new CopyOnWriteArrayList<>();

    @Keep
    public VitaManagerImpl(@NonNull IVitaProvider provider) {
        // The module provider and patch manager are registered in VitaContext first, and
        // VitaFileManager.init(provider) runs before VitaFileManager.get(), so later calls through
        // these singletons find them set.
        super(provider);

        VitaContext.setModuleProvider(new ModuleProviderImpl());
        VitaContext.setFileSeparatePatchManager(new FileSeparatePatchManagerImpl());
        VitaFileManager.init(provider);
        vitaFileManager = VitaFileManager.get();
        // MainCallback keeps this manager only through a WeakReference, so queued check messages
        // do not keep it reachable.
        pddHandler = ThreadPoolDelegate.Holder.INSTANCE.delegate.createHandlerWithCallback(ThreadBiz.BS, new MainCallback(this));
    }

    //组件管理
    @Deprecated
    @Nullable
    @Override
    public List<IVitaComponent> getBackupCompList() {
        // Returns a new CopyOnWriteArrayList copied from the backup map's values, so callers can
        // iterate or change the list without touching the map.
        Map<String, IVitaComponent> compMap = VitaContext.getVitaBackup().getBackupCompMap();
        return new CopyOnWriteArrayList<>(compMap.values());
    }

    /**
     * Unpacks bundled components and returns true only if every attempted unpack succeeded; an
     * empty list gives true. With optBackupComp, each component goes straight to VitaBackup.
     * Otherwise, each is handled under its component's update lock and is skipped when it exists
     * locally and VitaUtils.largerVersion(localVersion, backupVersion) is false. The &= still
     * evaluates the right side after a failure, so every component is attempted.
     */
    @WorkerThread
    private boolean applyAssetComps(List<IVitaComponent> components) {
        if (components.size() <= 0) return true;

        if (VitaContext.getVitaProvider().optBackupComp()) {
            boolean result = true;
            for (IVitaComponent component : components) {
                result &= VitaContext.getVitaBackup().decompressAssetComp(component, new VitaBackupMonitor(component.uniqueName(), "auto"));
            }

            return result;
        } else {
            boolean bCompressStrategyResult = true;
            for (IVitaComponent component : components) {
                boolean bNeedCompressOp = true;
                VitaContext.componentFileSystem().getComponentManager(component.uniqueName()).lockUpdate("applyAssetComps");
                try {
                String localVersion = vitaFileManager.getVersion(component.uniqueName());
                if (vitaFileManager.existInLocal(component) && !VitaUtils.largerVersion(localVersion,component.version()))
                    bNeedCompressOp = false;

                if (bNeedCompressOp) {
                    bCompressStrategyResult &= VitaContext.getVitaBackup().decompressAssetComp(
                            component,
                            new VitaBackupMonitor(component.uniqueName(), "auto")
                    );
                }
                } finally {
                // This unlock is in a finally block, so the lock for this component is released
                // even if decompressAssetComp throws.
                VitaContext.componentFileSystem().getComponentManager(component.uniqueName()).unlockUpdate("applyAssetComps");
                }
            }
            return bCompressStrategyResult;
        }
    }

    /**
     * Registers the shared LowPowerListener, then brings FsOperationExecutor in line with the
     * current power state at once: paused in low power, resumed otherwise. Without a LowPower
     * module, nothing changes.
     */
    private void applyLowPowerControl() {
        LowPower lowPower = VitaContext.getModuleProvider().lowPower();
        if (lowPower == null) {
            return;
        }
        lowPower.addListener(LowPowerListener.INSTANCE);

        if (lowPower.isLowPower()) {
            FsOperationExecutor.get().pause();
        } else {
            FsOperationExecutor.get().resume();
        }
    }

    /**
     * Runs root directory cleanup at most about once per 24 hours (86,400,000 ms), using a
     * timestamp kept in MMKV; on cold start the task waits 5 seconds, otherwise it is scheduled
     * with no delay.
     */
    private void checkShouldExec(boolean isColdStart) {
        IVitaMMKV mmkv = vitaFileManager.getMmkv();

        long lastReportTime = mmkv.getLong("store_space_report_time", 0L);
        boolean shouldExec = System.currentTimeMillis() - lastReportTime > (1000 * 3600 * 24);
        Logger.w(TAG, "shouldExec=%b", shouldExec);
        if (shouldExec) {
            ThreadPoolDelegate.Holder.INSTANCE.scheduleTask(ThreadBiz.BS, "VitaManagerImpl#checkShouldExec", () -> {
                try {
                    // Returning here leaves the timestamp unchanged, so the next call tries again,
                    // hoping the app is then in the foreground.
                    if (VitaContext.getModuleProvider().foreground().isBackground()) {
                        Logger.i(TAG, "app background, skip clean root dirs async");
                        return;
                    }

                    vitaFileManager.cleanRootDirsAsync();

                } catch (Throwable t) {
                    Logger.e(TAG, "report disk usage error", t);
                }

                // Written after the catch, so a cleanup that throws still counts as done for the
                // next 24 hours.
                vitaFileManager.getMmkv().putLong("store_space_report_time", System.currentTimeMillis()).commit();
            }, isColdStart ? 5 * 1000 : 0);
        }
    }
    //更新流程管理
    @MainThread
    private void checkUpdateNow(boolean isForeUpdate, boolean skipExecute) {
        // Gate for an update run, reached from MainCallback and checkUpdateWhenInit. Low disk ends
        // it with a tracking call and the low-storage callback. A non-forced call before backups
        // are processed is rescheduled 30,000 ms later as forced, so the second attempt cannot be
        // held back again. With skipExecute true, only these checks run and the flag is set; the
        // updater is not started.
        long availableInternalSpace = VitaUtils.getAvailableInternalSpace();
        if (availableInternalSpace < minNeededBytes) {
            Logger.e(TAG, "Disk is almost full, Stop check component update in Vita");
            VitaContext.getModuleProvider().errorTracker().track(13, "disk not enough");
            if (onLowStorageListener != null) {
                onLowStorageListener.onVitaLowStorage(availableInternalSpace, minNeededBytes);
            }

            return;
        }
        if (isForeUpdate) {
            VitaContext.getModuleProvider().errorTracker().track(17);
        }
        if (!isForeUpdate && !isBackupCompProcessed) {
            fireCheckUpdateMsg(MAX_ALLOW_BACKUP_EXTRACT_DURATION, true, skipExecute);
            Logger.i(TAG, "Backup comp has NOT process finish!");
            return;
        }

        // Set on the forced path too, so later non-forced checks are not deferred again.
        isBackupCompProcessed = true;

        Logger.i(TAG, "Start checkUpdate Now");
        if (!skipExecute) {
            VitaContext.getModuleProvider().vitaUpdater().execute();
        }
    }

    private void checkUpdateWhenInit() {
        // Adds jitter only when the process was not started by the user. Example: a scatter value
        // of "5000" makes checkUpdateDelay 10,000 plus Random.nextInt(5000), so 10,000 to 14,999
        // ms. "0" or a negative value adds nothing, and a non-number throws NumberFormatException,
        // which is caught below with the delay unchanged.
        if (!VitaContext.getVitaProvider().isProcessStartByUser()) {
            try {
                String scatter = VitaContext.getConfigCenter().getExpValue(
                        "vita_auto_update_scatter", "0");
                int scatterTimeBound = Integer.parseInt(scatter);
                //在校验更新时延上增加随机值
                if (scatterTimeBound > 0) {
                    checkUpdateDelay += new Random().nextInt(scatterTimeBound);
                }
            } catch (Exception e) {
                Logger.e(TAG, "checkUpdateWhenInit, fail to obtain scatter bound!", e);
            }
        }
        // First pass with skipExecute true: processBackupComp has already set
        // isBackupCompProcessed, so this only checks disk space and does not start the updater.
        checkUpdateNow(false, true);

        // Looper.getQueue() needs API 23. The idle handler keeps itself registered by returning
        // true until timeToCheckUpdate passes, then runs one real check and returns false so it is
        // removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pddHandler.getLooper().getQueue().addIdleHandler(() -> {
                if (!timeToCheckUpdate()) {
                    return true;
                }

                checkUpdateNow(false, false);

                return false;
            });
        } else {
            // Older releases use a delayed message instead. Example: start at 1,000,000 ms, delay
            // 10,000 and now 1,004,000 give a delay of 6,000 ms; once the time has passed, the
            // delay is 0.
            fireCheckUpdateMsg(timeToCheckUpdate() ? 0L : applicationStartTime + checkUpdateDelay - System.currentTimeMillis(), false, false);
        }
    }

    private void compressBackupComp() {
        // Runs CompressBackupTask with this manager on a reserved BS pool thread; init calls it
        // only in a non-main process that ProcessUtils selects.
        ThreadPoolDelegate.Holder.INSTANCE.delegate.executeReserved(ThreadBiz.BS, "VitaManagerImpl#decompressCompOnDemand",
                new CompressBackupTask(this));
    }

    private void fireCheckUpdateMsg(long delayMillis, boolean force, boolean skipExecute) {
        // Removing pending check messages first keeps at most one check queued, so each call
        // replaces the earlier delay and flags.
        pddHandler.handler.removeMessages(MESSAGE_CHECK_UPDATE);
        Logger.i(TAG, "Will checkUpdate after: %d", delayMillis);
        Message message = pddHandler.obtainMessage(MESSAGE_CHECK_UPDATE);
        message.arg1 = force ? FORCE_CHECK_UPDATE_FLAG : 0;
        message.arg2 = skipExecute ? FORCE_CHECK_UPDATE_FLAG : 0;
        pddHandler.handler.sendMessageDelayed(message, delayMillis);
    }

    private boolean timeToCheckUpdate() {
        // True once more than checkUpdateDelay ms have passed since applicationStartTime; outside
        // the main process applicationStartTime stays 0, so this is true there.
        return System.currentTimeMillis() - applicationStartTime > checkUpdateDelay;
    }

    /**
     * Returns the bundled backup's version for compKey, or null for an empty key or a key not in
     * the backup map.
     */
    private String getBackupCompVersion(String compKey) {

        if (TextUtils.isEmpty(compKey)) {
            Logger.w(TAG, "getBackupCompVersion compKey is empty");

            return null;
        }

        Map<String, IVitaComponent> innerCompMap = getBackupCompMap();

        IVitaComponent iVitaComponent = innerCompMap.get(compKey);

        if (iVitaComponent != null) {
            return iVitaComponent.version();
        }

        return null;
    }

    public static Context getContext() {
        // Application context of the current application; init uses it to tell whether this is the
        // main process.
        return PddActivityThread.currentApplication().getApplicationContext();
    }

    /**
     * Returns the first non-empty id in list order, or null when the list is empty or every entry
     * is empty.
     */
    private String getValidCompId(@NonNull List<String> compIds) {

        for (String compId : compIds) {

            if (TextUtils.isEmpty(compId)) {
                Logger.w(TAG, "getValidCompId compId is empty");

                continue;
            }

            return compId;
        }

        return null;
    }

    private void invokeInitListener(final int initCode) {
        invokeInitListener(initCode, "");
    }

    private void invokeInitListener(int initCode, String message) {
        // Each callback gets its own InitCallbackTask. A set callbackLooper wins over
        // mainThreadCallback; with neither, the listener runs synchronously on the calling thread,
        // which from processBackupComp is a pool thread.
        for (OnVitaInitCallback callback : onVitaInitListenerList) {
            InitCallbackTask task = new InitCallbackTask(callback, initCode, message);
            Looper callbackLooper = callback.callbackLooper;
            if (callbackLooper != null) {
                ThreadPoolDelegate.Holder.INSTANCE.createHandlerOnLooper(ThreadBiz.BS, callbackLooper).handler.post(task);
                continue;
            }
            if (callback.mainThreadCallback) {
                pddHandler.handler.post(task);
                continue;
            }
            task.run();
        }
    }

    /**
     * Applies bundled backups on a pool thread, with at most BACKUP_COMPONENTS_APPLY_RETRY_MAX
     * attempts, stopping at the first success. The finally block always marks backups processed,
     * reports init code 1 on success and 2 on failure or exception, then starts the first update
     * check and the daily cleanup check. Both come after the flag is set, so checkUpdateNow does
     * not defer itself.
     */
    private void processBackupComp() {
        Runnable command = new Runnable() {
            @Override
            public void run() {
                boolean applyResult = false;
                try {
                    for (int retryCount = 0; retryCount < BACKUP_COMPONENTS_APPLY_RETRY_MAX; retryCount++) {
                        // The field counts failures across runs, so the loop stops early when
                        // earlier runs have already used up the five attempts.
                        if (retryApplyBackupComponent >= BACKUP_COMPONENTS_APPLY_RETRY_MAX)
                            break;
                        Logger.i(TAG, "Start apply backup component");

                        long startTime = SystemClock.elapsedRealtime();
                        applyResult = applyAssetComps(getBackupCompList());
                        if (!applyResult) {
                            retryApplyBackupComponent++;
                            VitaContext.getModuleProvider().errorTracker().track(30);
                            Logger.e(TAG, "Apply backup component failure, retry apply: %d", retryApplyBackupComponent);
                        } else {
                            Logger.i(TAG, "Apply backup component success. cost: %d", SystemClock.elapsedRealtime() - startTime);
                            break;
                        }
                    }
                } catch (Throwable throwable) {
                    VitaContext.getModuleProvider().errorTracker().track(30);
                    Logger.e(TAG, "Fail to backup component: ", throwable.getMessage());
                } finally {
                    isBackupCompProcessed = true;
                    invokeInitListener(applyResult ? 1 : 2);
                    checkUpdateWhenInit();
                    checkShouldExec(true);
                }

            }
        };

        ThreadPoolDelegate.Holder.INSTANCE.execute(ThreadBiz.BS, "VitaManagerImpl#processBootBackup", command);
    }

    /**
     * Lets other code fire the low-storage callback with the current free space and the active
     * threshold; does nothing without a listener.
     */
    public void invokeOnLowStorage() {
        if (onLowStorageListener != null) {
            onLowStorageListener.onVitaLowStorage(
                    VitaUtils.getAvailableInternalSpace(), minNeededBytes
            );
        }
    }

    /**
     * 记录上报业务方操作文件的路径相关信息
     * */
    private void reportBackupFileInfo(IVitaComponent vitaComponent, String compKey, String relativePath, String fileUrl) {
        // A null component means nothing is reported. Only flat and compressed backup types set a
        // type entry; any other type sends an empty state map along with the path parameters.
        if (vitaComponent == null) {
            return;
        }
        Map<String, String> paramsInfo = new HashMap<>();
        paramsInfo.put("componentName", compKey);
        paramsInfo.put("relativePath", relativePath);
        paramsInfo.put("fileUrl", fileUrl);

        Map<String, String> stateInfo = new HashMap();
        if (vitaComponent.backupType() == ComponentData.BackupType.TYPE_FLAT.getValue()) {
            stateInfo.put("type", "getBuildinFlatComponentFile");

        } else if (vitaComponent.backupType() == ComponentData.BackupType.TYPE_COMPRESS.getValue()) {
            stateInfo.put("type", "getBuildinZipComponentFile");
        }
        ReportUtil.reportBackupDatas(stateInfo, paramsInfo);
    }

    @Override
    public ComponentData getBackupCompInfo(String compKey) {
        // Never returns null: an empty key yields a default ComponentData with no name. Every call
        // with a non-empty key reports a queryProperty event. compValid needs a backup version
        // from the backup map and approval from versionControl, so a component outside that map is
        // never marked valid.
        ComponentData data = new ComponentData();

        if (TextUtils.isEmpty(compKey)) {
            Logger.w(TAG, "backupResourceEffectiveness compId is empty");

            return data;
        }

        data.setCompName(compKey);

        Map<String, IVitaComponent> componentMap = getBackupCompMap();

        IVitaComponent iVitaComponent = componentMap.get(compKey);

        if (iVitaComponent != null) {
            data.setBackup(true);

            final int backupType = iVitaComponent.backupType();

            // Maps the raw backupType: 2 becomes flat, 0, 1 and 3 become compressed, and any other
            // value is invalid.
            if (backupType == 2) {
                data.setBackupType(ComponentData.BackupType.TYPE_FLAT.getValue());
            } else if (backupType == 0
                    || backupType == 1
                    || backupType == 3) {
                data.setBackupType(ComponentData.BackupType.TYPE_COMPRESS.getValue());
            } else {
                data.setBackupType(ComponentData.BackupType.TYPE_INVALID.getValue());
            }

        }

        VersionControl versionControl = VitaContext.getModuleProvider().versionControl();
        String backupCompVersion = getBackupCompVersion(compKey);

        if (backupCompVersion != null) {

            if (versionControl.isValid(compKey, backupCompVersion)) {
                data.setCompValid(true);
            }
        }

        Map<String, String> paramsInfo = new HashMap<>();
        paramsInfo.put("componentName", compKey);
        paramsInfo.put("isValid", data.isCompValid() + "");
        paramsInfo.put("buildinType", data.getBackupType() + "");

        Map<String, String> stateInfo = new HashMap();
        stateInfo.put("type", "queryProperty");
        ReportUtil.reportBackupDatas(stateInfo, paramsInfo);

        return data;
    }

    /**
     * Unpacks one bundled component on demand and returns whether that worked. With optBackupComp,
     * a key that is not a backup returns true, and a success also updates CompIndexHelper.
     * Otherwise the work runs under the component's update lock and only for a valid backup, so a
     * missing or invalid backup returns false. Every call on this path reports the cost and backup
     * type, which stays 0 when no backup was found.
     */
    @Override
    public boolean decompressCompOnDemand(String compKey, String processType) {

        if (VitaContext.getVitaProvider().optBackupComp()) {
            IVitaComponent backupComp = VitaContext.getVitaBackup().getBackupComp(compKey);
            if (backupComp == null) {
                Logger.e(TAG, "comp is not backup, compId: %s", compKey);
                return true;
            }
            boolean ret = VitaContext.getVitaBackup().decompressAssetComp(
                    backupComp,
                    new VitaBackupMonitor(compKey, processType)
            );
            if (ret) {
                CompIndexHelper.getInstance().updateCompIndex(
                        backupComp.dirName(), compKey, backupComp.version());
            }
            return ret;
        } else {
            long nowOnDemand = System.currentTimeMillis();
            // 申请 Component lock
            VitaContext.componentFileSystem().getComponentManager(compKey).lockUpdate("decompressCompOnDemand");
            int backupType = 0;
            boolean isSuccess = false;
            try {
                final ComponentData backupCompInfo = getBackupCompInfo(compKey);
                boolean isCompExist = backupCompInfo != null && backupCompInfo.isCompValid() && backupCompInfo.isBackup() && getBackupCompMap().containsKey(compKey);

                if (isCompExist) {
                    backupType = backupCompInfo.getBackupType();

                    final IVitaComponent component = getBackupCompMap().get(compKey);

                    // When addTask returns null, isSuccess stays false; flat type 2 is copied, and
                    // every other type is unpacked.
                    final BackupCompDecompressTask backupCompDecompressTask = BackupCompDecompressControl.addTask(compKey);

                    if (backupCompDecompressTask != null) {

                        long now = System.currentTimeMillis();

                        int type = component.backupType();

                        if (type == 2) {
                            isSuccess = backupCompDecompressTask.copyAssetsFlatCompOnDemand(component);
                        } else {
                            isSuccess = backupCompDecompressTask.applyAssetComps(component, processType);
                        }

                        Logger.i(TAG, "loadResourcesOnDemand compKey: %s decompressTime isSuccess: %b cost time: %d", compKey, isSuccess, System.currentTimeMillis() - now);

                    } else {

                        Logger.i(TAG, "compKey is empty");
                    }
                }

            } catch (Throwable throwable) {

                Logger.e(TAG, "loadResourcesOnDemand exception", throwable);
            }
            // Every Throwable from the try is caught above, so this unlock still runs after a
            // failure.
            VitaContext.componentFileSystem().getComponentManager(compKey).unlockUpdate("decompressCompOnDemand");
            long cost = System.currentTimeMillis() - nowOnDemand;
            Map<String, String> paramsInfo = new HashMap<>();
            paramsInfo.put("componentName", compKey);
            paramsInfo.put("costTime", cost + "");
            paramsInfo.put("buildinType", backupType + "");

            Map<String, String> stateInfo = new HashMap();
            stateInfo.put("type", "decompressCompOnDemand");
            ReportUtil.reportBackupDatas(stateInfo, paramsInfo);
            return isSuccess;
        }
    }

    /**
     * Shortcut to VitaBackup's backup map, keyed by component key.
     */
    private Map<String, IVitaComponent> getBackupCompMap() {
        return VitaContext.getVitaBackup().getBackupCompMap();
    }

    private String getAssetPath(String componentKey, String relativePath) {
        // path 格式：file:///android_asset/component/{componentKey}/{relativePath}
        String flatPrefix = new StringBuilder("file:///android_asset/component")
            .append(File.separator)
                .append(componentKey)
                .append(File.separator).append(formatPath(relativePath)).toString();
        Map<String, String> paramsInfo = new HashMap<>();
        paramsInfo.put("componentName", componentKey);
        paramsInfo.put("relativePath", relativePath);
        paramsInfo.put("loadResource", "flat");
        paramsInfo.put("fileUrl", flatPrefix);
        Map<String, String> stateInfo = new HashMap();
        stateInfo.put("type", "getBuildinFlatComponentFile");
        ReportUtil.reportBackupDatas(stateInfo, paramsInfo);
        return flatPrefix;
    }

    /**
     * Returns true, after logging and reporting an invalidPath event, when relativePath starts
     * with "../" or contains "/../"; null returns false. Example: "a/../b" is rejected and "a/b"
     * passes. A null compKey is reported with an empty compId.
     */
    private boolean reportInvalidPath(String compKey, String relativePath) {
        // 防目录遍历
        if (relativePath == null) {
            return false;
        }
        if (relativePath.startsWith("../") || relativePath.contains("/../")) {
            Logger.w(TAG, "reportInvalidPach compKey: %s relativePath：%s is invalid", compKey, relativePath);
            ReportUtil.report(
                    "invalidPath",
                    Maps.create("compId", compKey == null ? "" : CompIdUtils.getCompId(compKey)).map(),
                    Maps.create("relativePath", relativePath).map(),
                    null,
                    null
            );

            return true;
        }
        return false;
    }

    /**
     * Calls listeners synchronously on the calling thread and skips null entries.
     */
    public void invokeBeforeCompUpdate(String componentName, String oldVersion, String newVersion) {
        for (OnCompUpdateListener listener : onCompUpdateListenerList) {
            if (listener != null) {
                listener.beforeCompUpdate(componentName, oldVersion, newVersion);
            }
        }
    }

    /**
     * Unlike the other invoke methods, this posts to pddHandler, so onCompUpdated runs later on
     * that handler's thread instead of the caller's.
     */
    public void invokeCompUpdated(final String componentName) {
        pddHandler.handler.post(() -> {
            for (OnCompUpdateListener listener : onCompUpdateListenerList) {
                if (listener != null) {
                    listener.onCompUpdated(componentName);
                }
            }
        });
    }

    /**
     * Null names are still passed to listeners; only the log line is skipped.
     */
    public void invokeCompStartUpdate(@Nullable Set<String> componentNames) {
        if (componentNames != null) {
            Logger.i(TAG, "Component start to update: %s", componentNames);
        }

        for (OnCompUpdateListener listener : onCompUpdateListenerList) {
            if (listener != null) {
                listener.onCompStartUpdate(componentNames);
            }
        }
    }

    /**
     * An empty name array returns before any callback. info is read for errorMsg in the log, so
     * callers must pass a non-null info whenever names are given. Public listeners get only the
     * names; inner listeners also get success and info.
     */
    public void invokeCompFinishUpdate(final boolean success, final IFetcherListener.ResultInfo info,
                                       @NonNull String... componentNames) {
        if (componentNames.length <= 0) {
            return;
        }

        for (String componentName : componentNames) {
            Logger.i(TAG, "Component finish to update: %s success: %b errorMsg: %s", componentName, success, info.errorMsg);
        }

        for (OnCompUpdateListener listener : onCompUpdateListenerList) {
            if (listener != null) {
                listener.onCompFinishUpdate(Arrays.asList(componentNames));
            }
        }

        for (OnInnerCompUpdateListener listener : onInnerCompUpdateListenerList) {
            if (listener != null) {
                listener.onCompFinishUpdate(Arrays.asList(componentNames), success, info);
            }
        }
    }

    //资源使用率管理
    @NonNull
    @Override
    public Set<String> getBlacklistComps() {
        // Returns the synchronized set itself rather than a copy, so the caller's changes affect
        // the blacklist directly.
        return blacklistComps;
    }

    @Override
    public void addBlacklistComps(String... compKeys) {
        // A null varargs array is ignored; null elements inside it are added as they are.
        if (compKeys == null) {
            return;
        }
        blacklistComps.addAll(Arrays.asList(compKeys));
    }

    @Override
    public void removeBlacklistComps(String... compKeys) {
        if (compKeys == null) {
            return;
        }
        blacklistComps.removeAll(Arrays.asList(compKeys));
    }

    @Override
    public void compFirstHitProcess(final String compId, final String loadPath, final String relativePath) {
        VitaContext.getModuleProvider().firstHitManager().compFirstHitProcess(compId, loadPath, relativePath);
    }

    //小功能集合

    @Deprecated
    public IVitaReporter getVitaReporter() {
        return VitaContext.getVitaReporter();
    }

    @Override
    public void addOnVitaInitListener(@NonNull OnVitaInitListener listener, boolean isMainThreadCallBack) {
        addOnVitaInitListener(listener, null, isMainThreadCallBack);
    }

    /**
     * Stores the listener with its delivery choice. Listeners are called only when
     * processBackupComp finishes, so one added after that gets no call from this class.
     */
    private void addOnVitaInitListener(@NonNull OnVitaInitListener listener,
                                       @Nullable Looper callbackLooper, boolean mainThreadCallBack) {

        onVitaInitListenerList.add(
                new OnVitaInitCallback(listener, callbackLooper, mainThreadCallBack));
    }

    @Override
    public void addOnCompUpdateListener(@Nullable OnCompUpdateListener listener) {
        // Null is ignored; the list keeps duplicates, so a listener added twice is called twice.
        if (listener != null) {
            onCompUpdateListenerList.add(listener);
        }
    }

    @Override
    public void removeOnCompUpdateListener(@Nullable OnCompUpdateListener listener) {
        if (listener != null) {
            onCompUpdateListenerList.remove(listener);
        }
    }

    @Override
    public void addOnInnerCompUpdateListener(@Nullable OnInnerCompUpdateListener listener) {
        if (listener != null) {
            onInnerCompUpdateListenerList.add(listener);
        }
    }

    @Override
    public void removeOnInnerCompUpdateListener(@Nullable OnInnerCompUpdateListener listener) {
        if (listener != null) {
            onInnerCompUpdateListenerList.remove(listener);
        }
    }

    @Override
    public boolean blockComponent(String compKey, String version) {
        // The block, unblock, fake-version and isBlock calls all delegate to the
        // VersionBlockHelper singleton.
        return VersionBlockHelper.get().blockComponent(compKey, version);
    }

    @Override
    public boolean unblockComponent(String compKey) {
        return VersionBlockHelper.get().unblockComponent(compKey);
    }

    @Override
    public boolean blockFakeComponent(String compKey, String version) {
        return VersionBlockHelper.get().blockFakeComponent(compKey, version);
    }

    @Override
    public boolean unblockFakeComponent(String compKey) {
        return VersionBlockHelper.get().unblockFakeComponent(compKey);
    }

    @Override
    public boolean isBlock(String compKey, String version) {
        return VersionBlockHelper.get().isBlock(compKey, version);
    }

    @Override
    public String getFakeComponentVersion(String compKey) {
        return VersionBlockHelper.get().getFakeCompVersion(compKey);
    }

    @Override
    public void initFakeComps(List<LocalComponentInfo> infos) {
        FakeCompHelper.init(infos);
    }

    @Override
    public String getComponentType(String compKey) {
        // Null when no local component exists for compKey.
        LocalComponentInfo info = vitaFileManager.getLocalComponent(compKey);
        if (info == null) {
            return null;
        }
        return info.type;
    }

    @Override
    public List<LocalComponentInfo> getAllLocalCompInfo() {
        return vitaFileManager.getAllLocalCompInfo();
    }

    @Override
    public void fetchLatestComps(@NonNull List<String> componentNames) {
        // Each shorter overload fills in defaults (no listener, not immediate, no bizType, range
        // patch allowed) and ends in the five-argument form.
        fetchLatestComps(componentNames, null);
    }

    @Override
    public void fetchLatestComps(@NonNull List<String> componentNames, IFetcherListener fetchListener) {
        fetchLatestComps(componentNames, fetchListener, false);
    }

    @Override
    public void fetchLatestComps(@NonNull List<String> componentNames, IFetcherListener fetchListener, boolean immediately) {
        fetchLatestComps(componentNames, null, fetchListener, immediately);
    }

    @Override
    public void fetchLatestComps(@NonNull List<String> componentNames, String bizType, IFetcherListener fetchListener, boolean immediately) {
        fetchLatestComps(componentNames, bizType, fetchListener, immediately, false);
    }

    @Override
    public void fetchLatestComps(@NonNull List<String> componentNames, String bizType, IFetcherListener fetchListener, boolean immediately, boolean disableRangePatch) {
        // Priority is 8 for immediate requests and 2 otherwise; the request also records the
        // current time.
        int priority = immediately ? 8 : 2;
        FetchRequestInfo fetchRequestInfo = new FetchRequestInfo(fetchListener, immediately,
                System.currentTimeMillis(), priority, componentNames, disableRangePatch, bizType);
        VitaContext.getModuleProvider().vitaFetcher().fetch(fetchRequestInfo);
    }

    @Override
    public void setImmediateDownload(String compId, boolean isImmediate) {
        // Changes nothing unless the ab_vita_set_immediatedownload_6030 flow control is on, and it
        // defaults to off; when it is on, both the fetcher and VitaDownloaderV2 get the new
        // setting for compId.
        if (!AbTest.instance().isFlowControl("ab_vita_set_immediatedownload_6030", false)) {
            return;
        }
        VitaContext.getModuleProvider().vitaFetcher().setDownloadImmediately(compId, isImmediate);
        VitaDownloaderV2.get().setDownloadTaskPriority(compId, isImmediate);
    }

    @NonNull
    @Override
    public VitaFetchBuilder fetchBuilder() {
        return new VitaFetchBuilder();
    }

    @Override
    public void setLowPower(boolean lowPower) {
        VitaContext.getModuleProvider().lowPower().setAppLowPower(lowPower);
    }

    @Override
    @Nullable
    public VitaComp loadCompSync(@NonNull String compKey) {
        // A debugger directory takes precedence and is wrapped as a DirVitaComp with the fixed
        // version "999.999.999". Otherwise the component manager supplies the readable comp; its
        // access is recorded when the recorder AB is on, and it is returned wrapped in
        // VitaCompProxy. The result is null for an empty key or when no readable comp exists.
        if (TextUtils.isEmpty(compKey)) {
            return null;
        }
        String dir = getVitaDebugger().getComponentDir(compKey);
        if (dir != null && !TextUtils.isEmpty(dir)) {
            return new DirVitaComp(
                    compKey,
                    "999.999.999",
                    getVitaDebugger().getCompInstallTime(compKey),
                    new File(dir)
            );
        }
        VitaComp readableComp = VitaContext.componentFileSystem()
                .getComponentManager(compKey)
                .getReadableComp(new CompReadMonitor(91126L),0, true, true);
        if (readableComp != null) {

            if (VitaAB.enableVitaAccessRecorder()) {
                VitaContext.getModuleProvider().vitaAccessRecorder().dispatchOnCompAccessEvent(
                        CompIdVerUtils.toCompIdVerList(readableComp.getCompId(), readableComp.getVersion())
                );
            }
            return new VitaCompProxy(readableComp);
        }
        return null;
    }

    @Override
    @NonNull
    public VitaUriLoader.Builder uriLoadBuilder() {
        return VitaContext.getModuleProvider().vitaUriLoader().builder();
    }

    public void fileSeparatePatchCompUpdated(@Nullable String componentName, @NonNull IFetcherListener.UpdateResult updateResult, @Nullable String errorMsg) {
        // Does nothing for components that are not file-separate-patch ids; the rest runs on a
        // reserved pool thread. On SUCCESS, the local info is marked isFileSeparatePatching and
        // saved before the patch handler runs.
        if (!VitaContext.getFileSeparatePatchManager().isFileSeparatePatchCompId(componentName)) {
            return;
        }

        ThreadPoolDelegate.Holder.INSTANCE.delegate.executeReserved(ThreadBiz.BS, "VitaManagerImpl#fileSeparatePatchCompUpdated", () -> {
            ApmTool.metricFileSepaComponentUpdateEvent(
                    VitaConstants.ReportPatchCode.FILE_SEPA_CALLBACK_START, componentName,
                    String.valueOf(updateResult), errorMsg, 0L
            );
            // Defaults used when the component is not installed locally: version "0.0.0" and a
            // null directory.
            String loaclCompVersion = "0.0.0";
            String dir = null;
            final LocalComponentInfo localCompInfo = vitaFileManager.getLocalComponent(componentName);
            if (localCompInfo != null) {
                if (updateResult == IFetcherListener.UpdateResult.SUCCESS && !localCompInfo.isFileSeparatePatching) {
                    localCompInfo.isFileSeparatePatching = true;
                    vitaFileManager.saveComponentsUpgradeType(new ArrayList<>(Collections.singletonList(localCompInfo)));
                }

                loaclCompVersion = localCompInfo.version;
                dir = vitaFileManager.getLocalComponentAbsPath(localCompInfo.dirName);
            }

            final IFileSeparatePatch fileSeparatePatch = VitaContext.getFileSeparatePatchManager().getFileSeparatePatch(componentName);
            // By this point the start metric has been sent, so this return leaves it without a
            // matching success or failure metric.
            if (fileSeparatePatch == null) {
                Logger.e(TAG, "fileSeparatePatch is null, compId is %s", componentName);
                return;
            }
            long cbStartTimeMs = System.currentTimeMillis();
            fileSeparatePatch.onCompUpdated(new IFileSeparatePatch.CompUpdatedInfo(componentName, loaclCompVersion, dir,
                    (processResult, processMsg) -> {
                        long timeElapse = System.currentTimeMillis() - cbStartTimeMs;
                        Logger.d(TAG, "onCompUpdated cost time is %d", timeElapse);
                        ApmTool.metricFileSepaComponentUpdateEvent(
                                processResult ? VitaConstants.ReportPatchCode.FILE_SEPA_CALLBACK_SUCCESS : VitaConstants.ReportPatchCode.FILE_SEPA_CALLBACK_FAILURE,
                                componentName, String.valueOf(updateResult), processMsg, timeElapse
                        );
                        // Only a SUCCESS update whose processing also succeeded clears the
                        // patching flag, marks the patch as used, saves the info and removes the
                        // component files; any other result leaves the saved flags as they are.
                        if (updateResult != IFetcherListener.UpdateResult.SUCCESS) {
                            if (updateResult == IFetcherListener.UpdateResult.FAIL) {
                                Logger.e(TAG, "updateResult is fail, compId is %s", componentName);
                            }
                            return;
                        }

                        if (!processResult) {
                            Logger.e(TAG, "process result is false, compId is %s, errorMsg is %s", componentName, processMsg);
                            return;
                        }
                        if (localCompInfo != null) {
                            localCompInfo.isFileSeparatePatching = false;
                            localCompInfo.isUsedFileSeparatePatch = true;
                            vitaFileManager.saveComponentsUpgradeType(new ArrayList<>(Collections.singletonList(localCompInfo)));
                            vitaFileManager.removeCompFiles(componentName);
                        }
                        Logger.i(TAG, "fileSeparatePatchCompUpdated success, compId is %s", componentName);
                    }, updateResult, errorMsg));
        });
    }

    @Override
    @Nullable
    public String loadResourcePath(String compKey, String relativePath) {
        // A path rejected by reportInvalidPath returns null before any first-hit or read record.
        // Otherwise the first-hit work runs on a pool thread, and ReadMonitor records the result,
        // null included.
        if (reportInvalidPath(compKey, relativePath)) {
            return null;
        }

        String path = loadResourcePathResult(compKey, relativePath);

        ThreadPoolDelegate.Holder.INSTANCE.delegate.executeReserved(ThreadBiz.BS, "VitaManagerImpl#loadResourcePath:compFirstHitProcess",
                () -> compFirstHitProcess(compKey, path, relativePath));

        // 记录结果
        ReadMonitor.onReadResult(compKey, relativePath, path);

        return path;
    }

    public String loadResourcePathResult(String compKey, String relativePath) {
        // A non-empty debugger intercept wins. After that, the component folder and the local
        // component info must both exist, and versionControl must accept the local id and version;
        // otherwise the result is null. An empty relativePath returns the folder, a relativePath
        // naming a regular file returns its absolute path, and a directory or missing file returns
        // null.
        String intercept = getVitaDebugger().intercept(compKey, relativePath);
        if (!TextUtils.isEmpty(intercept)) {
            return intercept;
        }

        String path = vitaFileManager.getComponentFolder(compKey);
        LocalComponentInfo localComponentInfo = VitaContext.getModuleProvider().localCompInfoManager().getLocalComp(compKey);

        if (!TextUtils.isEmpty(path) && localComponentInfo != null) {
            File file = new File(new StringBuilder(path)
                    .append(File.separator)
                    .append(relativePath)
                    .toString());

            // Empty for an empty relativePath, and also whenever VitaUtils.getRelativePath returns
            // empty for the built file; in both cases the folder path is returned below.
            String resPath = TextUtils.isEmpty(relativePath) ? "" : VitaUtils.getRelativePath(file, new File(path));

            boolean isValid = VitaContext.getModuleProvider().versionControl().isValid(
                    localComponentInfo.getCompId(), localComponentInfo.getCompVersion());

            if (!isValid) {
                Logger.w(TAG, "loadResourcePath version control invalid");
                return null;
            }

            Logger.w(TAG, "loadResourcePath compKey: %s path：%s", compKey, path);
            if (TextUtils.isEmpty(resPath)) {
                if (TextUtils.isEmpty(relativePath)) {
                    CompIndexHelper.getInstance().reportResourceInfoByCompRepresent(compKey, relativePath);
                    CompResourceVisitHelper.getInstance().updateVisitData(compKey, relativePath);
                }

                return path;
            } else {
                // Visit and index data are updated only for a folder request or an existing file,
                // so misses are not counted.
                if (file.isFile() || TextUtils.isEmpty(relativePath)) {
                    CompIndexHelper.getInstance().reportResourceInfoByCompRepresent(compKey, relativePath);
                    CompResourceVisitHelper.getInstance().updateVisitData(compKey, relativePath);

                    if (file.isFile()) {
                        return file.getAbsolutePath();
                    }
                }
            }

            Logger.w(TAG, "loadResourcePath compKey: %s relativePath：%s is not file", compKey, relativePath);
        } else {
            Logger.w(TAG, "loadResourcePath compKey: %s relativePath：%s is empty", compKey, relativePath);
        }

        return null;
    }

    @Override
    @Nullable
    public String loadResourcePath(IVitaComponent component, String relativePath) {
        // Uses the component's dirName as the key.
        return loadResourcePath(component.dirName(), relativePath);
    }


    /**
     * Resolves a resource that may live in the APK's assets. Calls for the
     * "com.valdanor.pinduoduo.web" key are redirected to the first bundled component that lists the
     * path. Compressed bundles are unpacked either inline or in the background.
     */
    @Override
    public String loadResourceContainAsset(String componentKey, String relativePath, boolean isSync) {
        Logger.w(TAG, "loadResourceContainAsset componentKey: %s relativePath: %s isSync: %b", componentKey, relativePath, isSync);
        if (TextUtils.isEmpty(relativePath)) {
            Logger.w(TAG, "loadResourceContainAsset relativePath is empty");
            return null;
        }
        // Computed before the key check; it is null when reportInvalidPath rejects relativePath,
        // and it only matters for the redirect below.
        List<String> compIds = getCompIdBySourcePath(relativePath);
        // When no bundled component lists the path, the lookup falls back to ordinary resolution
        // with the original key; otherwise the first non-empty matching id replaces the key.
        if (TextUtils.equals(componentKey, "com.valdanor.pinduoduo.web")) {
            if (compIds == null || compIds.isEmpty()) {
                Logger.i(TAG, "loadResourceContainAsset compIds: %s", compIds);
                return loadResourcePath(componentKey, relativePath);
            }
            componentKey = getValidCompId(compIds);
        }
        if (TextUtils.isEmpty(componentKey)) {
            Logger.w(TAG, "loadResourceContainAsset validCompId is empty");
            return null;
        }
        final ComponentData componentData = getBackupCompInfo(componentKey);
        Logger.w(TAG, "loadResourceContainAsset componentData: %s", componentData);

        // Order of decisions: an invalid component, or a backup of invalid type, gives null; a
        // non-backup resolves normally; a flat backup goes to loadBackupResourceContainAsset; a
        // compressed backup is unpacked first.
        if (componentData == null || !componentData.isCompValid() || (componentData.isBackup() && componentData.getBackupType() == ComponentData.BackupType.TYPE_INVALID.getValue()))
            return null;
        else if (!componentData.isBackup())
            return loadResourcePath(componentKey, relativePath);
        else if (componentData.getBackupType() == ComponentData.BackupType.TYPE_FLAT.getValue())
            return loadBackupResourceContainAsset(componentKey, relativePath);
        else {
            // The sync path unpacks on this thread before resolving. The async path only submits
            // DecompressTask, so the lookup right after it can run before the files exist and
            // return null.
            if (isSync) {
                decompressCompOnDemand(componentKey, "manual_sync");
                String filePath = loadResourcePath(componentKey, relativePath);
                reportBackupFileInfo(getBackupCompMap().get(componentKey), componentKey, relativePath, filePath);
                return filePath;
            } else {
                ThreadPoolDelegate.Holder.INSTANCE.delegate.executeReserved(ThreadBiz.BS, "VitaManagerImpl#decompressCompOnDemand2",
                        new DecompressTask(this, componentKey));
                String filePath = loadResourcePath(componentKey, relativePath);
                reportBackupFileInfo(getBackupCompMap().get(componentKey), componentKey, relativePath, filePath);
                return filePath;
            }
        }
    }

    @Override
    public String loadBackupResourceContainAsset(String compKey, String relativePath) {
        if (TextUtils.isEmpty(compKey) || TextUtils.isEmpty(relativePath)) {
            Logger.w(TAG, "loadBackupResourceContainAsset compKey: %s relativePath: %s is empty", compKey, relativePath);
            return null;
        }
        if (reportInvalidPath(compKey, relativePath)) {
            return null;
        }
        final ComponentData componentData = getBackupCompInfo(compKey);
        if (!componentData.isCompValid()) {
            Logger.w(TAG, "loadBackupResourceContainAsset component is invalid : %s", componentData);
            return null;
        }
        Logger.w(TAG, "loadResourceContainAsset compKey: %s relativePath: %s", compKey, relativePath);

        if (VitaContext.getVitaBackup().getBackupCompResourcesMap().containsKey(compKey)) {
            LocalComponentInfo localComponentInfo = vitaFileManager.getLocalComponent(compKey);
            IVitaComponent component = getBackupCompMap().get(compKey);
            Logger.w(TAG, "loadBackupResourceContainAsset localComponentInfo: %s vitaComponent: %s", localComponentInfo, component);

            // Branch rules: both missing gives null. Both present with a non-flat backup, or a
            // local version at least as new as the backup, uses the installed files. No local
            // copy, a flat backup and a false BackupCompDecompressControl.getCurrentStatus give
            // the asset URL; component is non-null there because the first branch already returned
            // when both were null.
            if (localComponentInfo == null && component == null) {
                return null;
            } else if (localComponentInfo != null && component != null &&
                    (component.backupType() != 2 || VitaUtils.leftLargerOrEqualRightVersion(localComponentInfo.version, component.version()))) {
                Logger.w(TAG, "loadBackupResourceContainAsset local larger,  compKey: %s", compKey);
                // 场景：本地已有解压组件
                return loadResourcePath(compKey, relativePath);
            } else if (localComponentInfo == null && !BackupCompDecompressControl.getCurrentStatus(compKey) &&
                    component.backupType() == 2) {
                Logger.w(TAG, "localComponentInfo is null,  compKey: %s", compKey);
                return getAssetPath(compKey, relativePath);
            } else if (localComponentInfo != null && component != null &&
                    VitaUtils.largerVersion(localComponentInfo.version, component.version()) &&
                    component.backupType() == 2) {
                Logger.w(TAG, "vitaComponent is larger,  compKey: %s", compKey);
                return getAssetPath(compKey, relativePath);
            }
        } else {
            return loadResourcePath(compKey, relativePath);
        }

        // Reached when no branch matched, for example a local copy with no backup entry.
        return null;
    }

    /**
     * 去掉路径开头的 /
     * */
    private String formatPath(String path) {
        // Drops only one leading slash: "/a/b" becomes "a/b", "//a" becomes "/a", and "/" stays as
        // it is because the length must exceed 1; null and empty strings are returned unchanged.
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        return path.startsWith("/") && path.length() > 1 ? path.substring(1) : path;
    }

    /**
     * Turns MESSAGE_CHECK_UPDATE back into checkUpdateNow, reading arg1 as force and arg2 as
     * skipExecute; the message is dropped once the manager has been collected, and other message
     * codes are ignored.
     */
    public static class MainCallback implements ThreadHandler.MessageCallback {
        private final WeakReference<VitaManagerImpl> vitaManagerWR;

        @Override
        public void handleMessage(Message message) {

            switch (message.what) {
                case MESSAGE_CHECK_UPDATE:
                    VitaManagerImpl vitaManager = vitaManagerWR.get();
                    if (vitaManager != null) {
                        vitaManager.checkUpdateNow(message.arg1 == FORCE_CHECK_UPDATE_FLAG, message.arg2 == FORCE_CHECK_UPDATE_FLAG);
                    }
                    break;
            }
        }

        private MainCallback(VitaManagerImpl vitaManager) {
            super();
            this.vitaManagerWR = new WeakReference<>(vitaManager);
        }
    }

    @Override
    public void setOnLowStorageListener(long minNeededBytes, OnLowStorageListener onLowStorageListener) {
        // A non-positive limit keeps the current threshold, while the listener is always replaced,
        // null included.
        if (minNeededBytes > 0) {
            this.minNeededBytes = minNeededBytes;
        }

        this.onLowStorageListener = onLowStorageListener;
    }

    @Override
    public void checkUpdateAtDelay(long delay) {
        // Overwrites checkUpdateDelay, which timeToCheckUpdate also reads, and so drops any
        // scatter added at init. The queued check is not forced, so checkUpdateNow pushes it back
        // if backups are not yet processed.
        this.checkUpdateDelay = delay;
        fireCheckUpdateMsg(delay, false, false);
    }

    @Override
    public void init() {
        // In the main process, applicationStartTime is set before processBackupComp, because the
        // update timing that processBackupComp starts measures from it. Other processes skip
        // backup processing and the start time. DiskSpaceMonitor starts in every process.
        boolean isMain = VitaUtils.isMainProcess(getContext());

        if (!isMain) {
            Logger.i(TAG, "Vita init in Non-MainProcess");

            // titan进程，压缩解压备份组件。
            if (ProcessUtils.isTitanProcess()) {
                compressBackupComp();
            }
            // 切入去低功耗功能
            if (VitaContext.getConfigCenter().isFlowControl("ab_vita_titan_apply_low_power", false)) {
                applyLowPowerControl();
            }
        } else {
            Logger.i(TAG, "Vita init in MainProcess");

            applicationStartTime = System.currentTimeMillis();

            processBackupComp();

            applyLowPowerControl();
        }

        new DiskSpaceMonitor().onVitaCreate();
    }

    @Override
    public void checkUpdateAtDelay() {
        // Uses the default 10,000 ms and runs the daily cleanup check without the cold-start wait.
        checkUpdateAtDelay(CHECK_UPDATE_DELAY);
        checkShouldExec(false);
    }

    @Override
    public void cleanComponents(int size, @NonNull final CleanListener listener) {
        Logger.i(TAG, "enter cleanComponents, size is %d", size);
        // A non-positive size, or the ab_vita_clean_comp_5890 flag turned off (it defaults to on),
        // calls listener.onFinish(null) at once on the calling thread; otherwise CleanTask does
        // the work on a reserved pool thread.
        boolean isOpen = AbTest.instance().isFlowControl("ab_vita_clean_comp_5890", true);
        if (size <= 0 || !isOpen) {
            Logger.i(TAG, "size is invalid or ab is off, size is %d, ab is %b", size, isOpen);
            listener.onFinish(null);
            return;
        }
        ThreadPoolDelegate.Holder.INSTANCE.delegate.executeReserved(
                ThreadBiz.BS, "VitaManagerImpl#cleanComponents2", new CleanTask(listener, size)
        );
    }

    @Override
    public UpdateStatus getCompUpdatingStatus() {
        return VitaDownload.getUpdateStatus();
    }

    @Override
    public void setOnLowStorageListener(OnLowStorageListener onLowStorageListener) {
        // Resets the threshold to MIN_DISK_LIMIT, replacing any earlier custom limit.
        setOnLowStorageListener(MIN_DISK_LIMIT, onLowStorageListener);
    }

    @Override
    public File getBaseDirectory() {
        return vitaFileManager.getComponentDir();
    }

    @Override
    @Nullable
    public String getComponentDir(String compName) {
        // A debugger directory wins; otherwise loadResourcePath with a null relativePath returns
        // the component folder, or null when the component is not installed or version control
        // rejects it.
        final String debugDir = getVitaDebugger().getComponentDir(compName);
        if (!TextUtils.isEmpty(debugDir)) {
            return debugDir;
        }
        return loadResourcePath(compName, null);
    }

    @Nullable
    @Override
    public String[] getComponentFiles(String compName) throws IOException {
        // Returns null for an empty name or when the file set is null or empty, never an empty
        // array.
        if (TextUtils.isEmpty(compName)) {
            return null;
        }

        final Set<String> fileSet = vitaFileManager.getComponentFiles(compName);
        if (fileSet == null || fileSet.size() == 0) {
            return null;
        }

        return fileSet.toArray(new String[fileSet.size()]);
    }

    @Override
    public List<String> getCompIdBySourcePath(String resourcePath) {

        // A rejected path returns null, while an empty path returns an empty list;
        // loadResourceContainAsset treats both as no match. The path is normalized by formatPath
        // and matched exactly against each backup component's resource list. Example:
        // "/index.html" becomes "index.html", and every component whose list contains it is
        // returned, in map iteration order.
        if (reportInvalidPath("", resourcePath)) {
            return null;
        }

        List<String> compIds = new ArrayList<>();

        if (TextUtils.isEmpty(resourcePath)) {
            Logger.w(TAG, "getCompIdByResourcePath resourcePath is empty");

            return compIds;
        }

        resourcePath = formatPath(resourcePath);

        Map<String, List<String>> compResources = VitaContext.getVitaBackup().getBackupCompResourcesMap();

        for (Map.Entry<String, List<String>> entry : compResources.entrySet()) {

            if (entry == null) {
                Logger.w(TAG, "getCompIdByResourcePath entry is null");

                continue;
            }

            String compId = entry.getKey();

            List<String> values = entry.getValue();

            // Entries with an empty id or no resources are skipped, so one bad entry does not end
            // the scan.
            if (TextUtils.isEmpty(compId) || values == null || values.isEmpty()) {

                Logger.w(TAG, "getCompIdByResourcePath compId：%s values: %s", compId, values);

                continue;
            }

            if (values.contains(resourcePath)) {

                Logger.w(TAG, "getCompIdByResourcePath contains：%s", resourcePath);

                compIds.add(compId);
            }
        }

        return compIds;
    }
}
