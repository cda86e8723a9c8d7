/*
 * Keeps one process-wide component, a versioned dex directory, and manages how it is installed,
 * checked and pruned. `init` must run first. It stores the context and provider, adopts the latest
 * dex directory or falls back to a `DummyMecoComponent`, then schedules background work: loading
 * the component's data, checking dex optimization, clearing temp directories, a periodic
 * auto-read, a periodic full MD5 check and pruning of other version directories. `notifyUpdate`
 * runs one update on the single scheduled executor. It locks the provider, filters by timestamp,
 * copies the input into a temp candidate directory, verifies it, compares versions, renames it
 * into its target directory, stores the timestamp and triggers dex optimization, then always
 * releases the provider. In this class `currentComponent` is assigned only in `init`, so a newly
 * installed directory is picked up on a later `init`.
 */
package meco.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.meco.base.config.MecoConfigDelegate;
import com.android.meco.base.provider.FlatMecoComponentInput;
import com.android.meco.base.provider.MecoComponentInput;
import com.android.meco.base.provider.MecoComponentProvider;
import com.android.meco.base.utils.FileUtils;
import com.android.meco.base.utils.TimecostRecord;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Map;

import meco.core.component.DirMecoComponent;
import meco.core.component.DummyMecoComponent;
import meco.core.component.FlatMecoComponent;
import meco.core.component.MecoComponent;
import meco.core.component.MecoComponentConfig;
import meco.core.dex.DexOptimizer;
import meco.core.dex.DexOptimizerDelegate;
import meco.core.fs.MecoFs;
import meco.core.utils.ConfigDelegateHolder;
import meco.core.utils.MecoContextHelper;
import meco.core.utils.MecoCoreUtil;
import meco.logger.MLog;
import meco.statistic.idkey.impl.ComponentUpdateReport;
import meco.statistic.idkey.impl.MecoCompUpdateReport;
import meco.statistic.idkey.impl.MecoDex2oatReport;
import meco.statistic.kv.info.time.MecoComponentUpdateTimecostInfo;

/**
 * Singleton reached through `getInstance()`; the private constructor keeps `INSTANCE` the only
 * object.
 */
public class MecoComponentMgr {
    private static final String TAG = "Meco.MecoComponentMgr";
    // 候选部件临时目录前缀
    private static final String CANDIDATE_COMP_PREFIX = "candidate_comp_";
    //上次校验完整MD5的时间戳key
    private static final String LAST_VERIFY_FULL_MD5_TIMESTAMP_KEY =
            "last_verify_full_md5_timestamp";
    //上次自动读取部件的时间戳key
    private static final String LAST_AUTO_READ_COMPONENT_TIMESTAMP_KEY =
            "last_auto_read_component_timestamp";
    // 控制线程任务的tag
    private static final String TASK_TAG = "Meco#MecoComponentMgr";
    /**
     * Flow-control key read by `isDexOptimizeEnabled` with a default of false, so dex optimization
     * stays off unless the config delegate turns it on.
     */
    private static final String DEX_OPTIMIZER_ENABLE_KEY = "ab_enable_dex_optimizer";
    //Meco核心管理类的对象
    @SuppressLint("StaticFieldLeak")
    private static final MecoComponentMgr INSTANCE = new MecoComponentMgr();
    //全局的context
    private Context context;
    //更新部件相关信息的封装类
    @Nullable
    private volatile MecoComponentProvider componentProvider;
    //当前使用的部件
    @Nullable
    private volatile MecoComponent currentComponent;
    //开启拆装机的flag
    @Nullable
    private volatile Boolean deleteVitaCompEnabled;
    //Dex优化器
    private DexOptimizer dexOptimizer;

    private MecoComponentMgr() {
    }

    //读取是否开启拆装机
    private void loadDeleteVitaCompFlag() {
        MecoConfigDelegate mecoConfigDelegate = ConfigDelegateHolder.getMecoConfigDelegate();
        if (null != mecoConfigDelegate) {
            // `Boolean.parseBoolean` is true only for "true" in any letter case, so any other
            // experiment value disables the feature. Without a delegate the field stays null.
            deleteVitaCompEnabled = Boolean.parseBoolean(
                    mecoConfigDelegate.getMonikaExpValue("ab_delete_vita_comp_6350",
                            "false"));
        }
    }

    //获取是否开启拆装机
    private boolean isDeleteVitaCompEnabled() {
        // Null means the flag was never loaded (no config delegate, or `init` not yet called), and
        // that is treated as disabled.
        if (null != deleteVitaCompEnabled) {
            return deleteVitaCompEnabled;
        }
        return false;
    }

    //获取Meco核心管理类的对象
    public static MecoComponentMgr getInstance() {
        return INSTANCE;
    }

    //加载更新的dex
    private void loadCurrentComponentData() {
        // Runs on a worker thread scheduled from `init`, for whichever component `init` chose,
        // including the dummy fallback.
        if (null != currentComponent) {
            currentComponent.loadDataToProperties();
        }
    }

    //删除历史的临时文件
    private void deleteAllHistoryTempComp() {
        try {
            // Removes the whole parent of the temp directories, so every leftover
            // `candidate_comp_` directory goes at once. Failures are only logged.
            FileUtils.deleteDirectory(MecoFs.getTempDexDirParent(context));
            MLog.i(TAG, "deleteAllHistoryTempComp finish.");
        } catch (Exception e) {
            MLog.e(TAG, "deleteAllHistoryTempComp:", e);
        }
    }

    //是否开启Dex优化
    private boolean isDexOptimizeEnabled() {
        // Reads the delegate from `InternalMeco`, while `loadDeleteVitaCompFlag` uses
        // `ConfigDelegateHolder`.
        MecoConfigDelegate configDelegate = InternalMeco.getInstance().getMecoConfigDelegate();
        if (null == configDelegate) {
            MLog.i(TAG, "enableDexOptimize false, configDelegate == null");
            return false;
        }
        return configDelegate.isFlowControl(DEX_OPTIMIZER_ENABLE_KEY, false);
    }

    //初始化更新相关的设置
    public void init(Context context, MecoComponentProvider componentProvider) {
        // Both fields must be set before any scheduled task runs, because `notifyUpdate` returns
        // early while either is null.
        this.context = context;
        this.componentProvider = componentProvider;
        // 是否开启拆装机
        loadDeleteVitaCompFlag();
        // 获取当前最新的Dex的路径，初始化部件信息
        String curCompDir = MecoFs.getLatestDexDir(context);
        // An empty path means no installed directory was found, and the dummy component is used
        // below.
        MLog.i(TAG, "init: curCompDir %s", curCompDir);

        // Must come before `scheduleDexOptimizeCheck`, whose task calls
        // `dexOptimizer.isOptimizedDex`.
        initDexOptimizer();

        if (!TextUtils.isEmpty(curCompDir)) {
            currentComponent = new DirMecoComponent(curCompDir);
            // `notifyUpdate` calls `markUpdate` on a candidate before moving it into place; `init`
            // clears that mark on the directory it adopts. Only a quick availability check decides
            // whether the directory is kept or replaced by the dummy.
            currentComponent.deleteMarkUpdate();
            // 当前部件是否可用
            if (currentComponent.isAvailableQuick()) {
                // 检查dex优化状态
                scheduleDexOptimizeCheck();
            } else {
                // 无用则使用空部件
                currentComponent = new DummyMecoComponent();
            }
        } else {
            // 无用则也使用空部件
            currentComponent = new DummyMecoComponent();
        }
        //加载comp部件
        scheduleLoadComponentDataInternal();
        //删除历史的临时包
        scheduleDeleteHistoryTempComp();
        //读取component
        tryToReadComponent();
        //验证MD5
        tryToVerifyFullMd5();
        //删除历史无用的Dex
        scheduleDeleteUselessComponents();
    }

    //初始化DexOptimizer
    private void initDexOptimizer() {
        // The delegate connects the optimizer to Meco's handler provider, odex path layout,
        // experiment values, single executor and dex2oat reporting.
        dexOptimizer = new DexOptimizer();
        dexOptimizer.setDelegate(new DexOptimizerDelegate() {
            @Override
            public Handler getHandler(@NonNull Looper looper) {
                MecoDelegate delegate = InternalMeco.getInstance().getMecoDelegate();
                if (delegate == null || delegate.getMecoApiProvider() == null) {
                    // Without a Meco delegate or API provider no handler is given to the
                    // optimizer.
                    return null;
                }
                return delegate.getMecoApiProvider().getHandler(looper);
            }

            @NonNull
            @Override
            public String getOdexPath(@NonNull File compApkPath) {
                return MecoFs.getOdexPath(compApkPath);
            }

            @Nullable
            @Override
            public String getMonikaExpValue(@NonNull String key, @NonNull String def) {
                MecoConfigDelegate configDelegate =
                        InternalMeco.getInstance().getMecoConfigDelegate();
                if (configDelegate != null) {
                    return configDelegate.getMonikaExpValue(key, def);
                }
                // Without a config delegate every experiment lookup yields the caller's default.
                return def;
            }

            @Override
            public void execBySingleExecutor(@NonNull Runnable runnable,
                                             @NonNull String threadName) {
                MecoThreadExecutor.getProvider().execBySingleExecutor(runnable, threadName);
            }

            @Override
            public void trackMecoDex2oatStart() {
                MecoDex2oatReport.trackMecoDex2oatStart();
            }

            @Override
            public void trackMecoDex2oatFail(@NonNull String failReason) {
                MecoDex2oatReport.trackMecoDex2oatFail(failReason);
            }

            @Override
            public void trackMecoDex2oatSuccess() {
                MecoDex2oatReport.trackMecoDex2oatSuccess();
            }
        });
    }

    // 延迟删除临时部件
    private void scheduleDeleteHistoryTempComp() {
        // Runs 20 seconds (20 * 1000 ms) after `init`, keeping the deletion off the startup path.
        MecoThreadExecutor.execSingleScheduled(new Runnable() {
            @Override
            public void run() {
                deleteAllHistoryTempComp();
            }
        }, TASK_TAG, 20 * 1000);
    }

    //尝试读取部件
    private void tryToReadComponent() {
        // 部件不可用，或距上次自动读取已超过周期
        if (!currentComponent.isAvailableQuick() || (System.currentTimeMillis() - MecoContextHelper
                .getLong(LAST_AUTO_READ_COMPONENT_TIMESTAMP_KEY, 0L))
                > SdkConfigManager.getInstance().getConfig().getComponent()
                .getAutoReadComponentPeriod()) {
            // Reached when the component is unavailable, or when the time since the stored
            // auto-read timestamp exceeds the configured period. A missing timestamp reads as 0,
            // so the first run always schedules. The timestamp is written here, before the task
            // runs, so a failed read waits a full period unless the component is unavailable.
            MLog.i(TAG, "tryToReadComponent: post notifyUpdate task");
            //记录本次自动读取的时间
            MecoContextHelper
                    .putLong(LAST_AUTO_READ_COMPONENT_TIMESTAMP_KEY, System.currentTimeMillis());
            //执行notifyUpdate的方法
            MecoThreadExecutor
                    .execScheduled(new Runnable() {
                        @Override
                        public void run() {
                            MLog.i(TAG, "tryToReadComponent.run: execute notifyUpdate");
                            // `true` marks this as an automatic update, so `notifyUpdate` skips
                            // the `ComponentUpdateReport` calls and the timecost report.
                            notifyUpdate(true);
                        }
                    }, TASK_TAG, SdkConfigManager.getInstance().getConfig().getComponent()
                            .getInitToReadCompDelay());
        }
    }

    private void scheduleLoadComponentDataInternal() {
        // Posted with zero delay; the Meco delegate and its API provider are dereferenced without
        // null checks, so both must exist by the time `init` runs.
        InternalMeco.getInstance().getMecoDelegate().getMecoApiProvider().postOnWorkerThread(
                new Runnable() {
            @Override
            public void run() {
                loadCurrentComponentData();
            }
        }, 0L);
    }

    //在工作线程检查Dex优化状态
    private void scheduleDexOptimizeCheck() {
        InternalMeco.getInstance().getMecoDelegate().getMecoApiProvider().postOnWorkerThread(
                new Runnable() {
            @Override
            public void run() {
                checkDexOptimizeStatus();
            }
        }, 0L);
    }

    //检查Dex是否有优化
    private void checkDexOptimizeStatus() {
        // Guards against a null component, although `init` always assigns one before scheduling
        // this check.
        if (currentComponent == null) {
            return;
        }

        // dex是否完成oat
        if (!dexOptimizer.isOptimizedDex(currentComponent.getApkFilePath())) {
            // The not-complete report is posted 5 seconds (5 * 1000 ms) later on the worker
            // thread. An optimized dex reports nothing.
            InternalMeco.getInstance().getMecoDelegate().getMecoApiProvider()
                    .postOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    //没有完成优化，则通知
                    ComponentUpdateReport.dex2oatNotComplete();
                }
            }, 5 * 1000);
        }
    }

    //延迟删除无用的dex
    private void scheduleDeleteUselessComponents() {
        MecoThreadExecutor.execSingleScheduled(new Runnable() {
            @Override
            public void run() {
                deleteUselessComponents();
            }
        }, TASK_TAG, 20 * 1000);
    }

    //删除无用的dex
    private void deleteUselessComponents() {
        // All version directories live under this parent, and `listFiles` also returns the
        // directory in use.
        String compParentDir = MecoFs.getDexParentDir(context);
        // With no usable current component there is no reference version, so every directory goes
        // through `keepHighestValidDex` and at most one available directory is kept.
        if (currentComponent == null || !currentComponent.isAvailableQuick()) {
            //保留版本最高且可用的dex，其余删除
            keepHighestValidDex(new File(compParentDir).listFiles());
            return;
        }
        // 由于存储空间有限，删除无用的dex
        File curCompFile = new File(currentComponent.getSrcDirPath());
        // Selects directories for which `compareSemanticVersion(current, other)` returns exactly
        // 1. Each one is deleted outright, and a failed deletion is logged without stopping the
        // loop.
        File[] higherDexs = new File(compParentDir).listFiles(
                (dir, name) -> isHigherVersionDir(curCompFile, dir, name));
        if (higherDexs != null && higherDexs.length > 0) {
            // 删除目录
            for (File file : higherDexs) {
                MLog.i(TAG, "deleteUselessComponents, lower: deleting %s", file.getAbsolutePath());
                try {
                    deleteComponentDir(file);
                } catch (Exception e) {
                    MLog.e(TAG, "deleteUselessComponents, deleteDirectory:", e);
                }
            }
        }
        // 保留其中版本最高且可用的一个，其余删除
        File[] lowerDexs = new File(compParentDir).listFiles(
                (dir, name) -> isLowerVersionDir(curCompFile, dir, name));
        // Directories comparing at -1 keep at most one available member. The current directory
        // compares at 0, so it appears in neither list and is never deleted here.
        keepHighestValidDex(lowerDexs);
    }

    //是否高版本
    private boolean isHigherVersionDir(File curCompFile, File threeArg, String dirName) {
        return compareDexVersion(dirName, curCompFile.getName(), 1);
    }

    //判断是否是旧版本
    private boolean isLowerVersionDir(File curComp, File threeArg, String dirName) {
        // Filter predicate; true when the comparison of current to candidate equals -1.
        return compareDexVersion(dirName, curComp.getName(), -1);
    }

    //比较版本信息
    private boolean compareDexVersion(String dirName, String curDirName, int expectVersionResult) {
        // `String.replace` removes every "dex_" occurrence, not only a leading one; for example
        // "dex_57" becomes "57".
        String otherCompVersion = dirName.replace("dex_", "");
        String curCompVersion = curDirName.replace("dex_", "");
        final String semanticVersionPrefix = MecoFs.getSemanticVersionPrefix();
        // A version without a dot gets the semantic prefix, so "57" becomes prefix + "57" and is
        // comparable with dotted names such as "1.2.3".
        if (!otherCompVersion.contains(".")) {
            otherCompVersion = semanticVersionPrefix + otherCompVersion;
        }
        if (!curCompVersion.contains(".")) {
            curCompVersion = semanticVersionPrefix + curCompVersion;
        }
        MLog.i(TAG, "selectMecoCompFromDexs, otherVersion:%s, currVersion:%s",
                otherCompVersion, curCompVersion);
        // Argument order is current first, other second, and callers choose the expected sign with
        // this order in mind.
        int compare = MecoCoreUtil.compareSemanticVersion(curCompVersion, otherCompVersion);
        // The match is exact, so equal versions (result 0) match neither filter.
        return compare == expectVersionResult;
    }

    // 保留最新且有效的comp
    private void keepHighestValidDex(File[] files) {
        // The whole pass shares one try block, so an exception from any deletion ends it and the
        // remaining directories wait for a later run.
        try {
            // The array is walked in the order `sortSemanticDexs` leaves it with the flag true; a
            // null array skips the loop.
            MecoFs.sortSemanticDexs(files, true);
            if (files != null && files.length > 0) {
                // 保留最高版本的有效dex
                boolean hasValid = false;
                for (File file : files) {
                    // Once one directory has passed the availability check, every later entry is
                    // deleted whether or not it is valid.
                    if (hasValid) {
                        // 只存在一个有效dex，其余无效或版本更低的dex均删除
                        MLog.i(TAG, "saveHighestValidDex, hasValid, higher: deleting %s",
                                file.getAbsolutePath());
                        deleteComponentDir(file);
                    } else {
                        // Entries before the first available one are deleted because they fail the
                        // quick check. The first that passes is the only one kept.
                        if (!new DirMecoComponent(file.getAbsolutePath()).isAvailableQuick()) {
                            MLog.i(TAG, "saveHighestValidDex, higher: deleting %s",
                                    file.getAbsolutePath());
                            deleteComponentDir(file);
                        } else {
                            hasValid = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            MLog.e(TAG, "saveHighestValidDex", e);
        }
    }

    /**
     * Shared by both pruning paths. The exception propagates, and `deleteUselessComponents` and
     * `keepHighestValidDex` log it.
     */
    private void deleteComponentDir(File file) throws IOException {
        if (isDeleteVitaCompEnabled()) {
            //获取到Component
            MecoComponent mecoComponent = new DirMecoComponent(file.getAbsolutePath());
            //将Data封装到ComponentProperties中
            mecoComponent.loadDataToProperties();
            String deletePath = file.getAbsolutePath();
            Map<String, String> compInfoMap = mecoComponent.getCompExtraData();
            MLog.i(TAG, "deleteVitaComp: delete comp path: %s, compInfo: %s",
                    deletePath, compInfoMap);
            // Copies the volatile field once, so the null check and the call use the same
            // provider.
            MecoComponentProvider provider = componentProvider;
            if (provider != null) {
                //删除拆装机的部件
                provider.deleteVitaComponent(compInfoMap);
            }
        }
        // The directory is deleted whether or not the flag is on.
        FileUtils.deleteDirectory(file);
    }

    //尝试校验Md5
    private void tryToVerifyFullMd5() {
        // 读取上次校验时间
        long lastVerifyTimestamp =
                MecoContextHelper.getLong(LAST_VERIFY_FULL_MD5_TIMESTAMP_KEY, 0L);
        // 部件可用，且距上次校验已超过周期
        if (isAvailable() && (System.currentTimeMillis() - lastVerifyTimestamp)
                > SdkConfigManager.getInstance().getConfig().getComponent()
                .getVerifyFullMd5Period()) {
            // Scheduled only when the component passes the quick check and the time since the last
            // full verification exceeds the configured period. A missing timestamp reads as 0, so
            // the first eligible run schedules.
            MLog.i(TAG, "tryToVerifyFullMd5: schedule verify task");
            MecoThreadExecutor.execScheduled(new Runnable() {
                @Override
                public void run() {
                    // Written when the task runs, not when it is scheduled; if the process ends
                    // before the delay, the next `init` schedules again.
                    MecoContextHelper
                            .putLong(LAST_VERIFY_FULL_MD5_TIMESTAMP_KEY, System.currentTimeMillis());
                    // Null when the component no longer passes the quick check; then the full
                    // check is skipped.
                    MecoComponent component = getAvailableComponent();
                    // `isAvailable()` is the full check behind the quick one. A failure marks the
                    // component illegal, but `currentComponent` is left unchanged.
                    if (component != null && !component.isAvailable()) {
                        MLog.w(TAG, "tryToVerifyFullMd5.run: full md5 verify failed");
                        component.markIllegal();
                    }
                    MLog.i(TAG, "tryToVerifyFullMd5.run: verify task executed");
                }
            }, "Meco#tryToVerifyFullMd5", SdkConfigManager
                    .getInstance().getConfig().getComponent().getVerifyFullMd5Delay());
        }
    }

    /**
     * Called through `runUpdateSafely` after a successful rename. Only the time spent in
     * `triggerDexOptimizer` is measured, and it is reported under "dex_2_oat".
     */
    private void onUpdateSuccess(String avaCompDir, long timestamp, MecoComponent component,
                                 boolean isAutoUpdate) {
        String metricsId;
        long beginTime = System.currentTimeMillis();
        metricsId = "dex_2_oat";
        triggerDexOptimizer(avaCompDir);
        MecoCompUpdateReport.tackMecoUpdateTimeCost(System.currentTimeMillis() - beginTime,
                metricsId);
        MLog.i(TAG, "notifyUpdate: update success, timestamp %d, version %s",
                timestamp, component.getVersion());
        MecoCompUpdateReport.trackMecoUpdateSuccess(isAutoUpdate);
    }

    private void triggerDexOptimizer(String avaCompDir) {
        if (isDexOptimizeEnabled()) {
            try {
                // Looks for files ending in the component apk extension inside the new directory.
                File[] files = new File(avaCompDir).listFiles(
                        new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String name) {
                                return name.endsWith(MecoComponentConfig.getApkExtension());
                            }
                        });
                // Optimization starts only when exactly one apk matches. Zero matches, several
                // matches or a null listing do nothing.
                if (files != null && files.length == 1) {
                    dexOptimizer.runDexOptimizeTask(files[0].getAbsolutePath(), context);
                }
            } catch (Throwable throwable) {
                // Any throwable is caught and reported as a dex2oat failure with its message, so
                // an optimizer error never fails the update.
                MecoDex2oatReport.trackMecoDex2oatFail(throwable.getMessage());
                MLog.e(TAG, "triggerDexOptimizer: ", throwable);
            }
        } else {
            MLog.i(TAG, "triggerDexOptimizer: not enabled");
        }
    }

    //更新某个部件
    private void runUpdateSafely(String tempCompDir, boolean isAutoUpdate, long timestamp,
                                 MecoComponent curRunningVersionComp) {
        // The runnable carries the target directory and the candidate component into
        // `onUpdateSuccess`.
        Runnable runnable = () -> onUpdateSuccess(tempCompDir, timestamp, curRunningVersionComp,
                isAutoUpdate);
        // Off the main looper the work runs inline; on the main looper it is posted to the single
        // executor with no delay, keeping dex optimization off the main thread.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            runnable.run();
        } else {
            MecoThreadExecutor.execSingleScheduled(runnable, TASK_TAG, 0);
        }
    }

    private void deleteTempCompDir(String tempCompDir) {
        try {
            // An empty path, for example from a temp directory that was never created, is only
            // logged.
            if (TextUtils.isEmpty(tempCompDir)) {
                MLog.i(TAG, "deleteTempCompDir: dir is null");
                return;
            }
            FileUtils.deleteDirectory(tempCompDir);
        } catch (Exception e) {
            MLog.e(TAG, "notifyUpdate: delete temp dir failed", e);
        }
    }

    //返回可用的部件
    public MecoComponent getAvailableComponent() {
        // Returns null instead of the dummy or an unusable directory, so callers need only a null
        // check.
        if (isAvailable()) {
            return currentComponent;
        }
        MLog.w(TAG, "getAvailableComponent: do not have available component");
        return null;
    }

    // 当前部件是否可用
    public boolean isAvailable() {
        // Uses the quick check, not the full MD5 verification in `tryToVerifyFullMd5`.
        return currentComponent != null && currentComponent.isAvailableQuick();
    }

    //判断部件是否存在
    public boolean isComponentExist() {
        return currentComponent != null && currentComponent.isComponentExist();
    }

    //通知更新
    public void notifyUpdate(final boolean isAutoUpdate) {
        // Every update runs on the single scheduled executor under `TASK_TAG` with zero delay.
        MecoThreadExecutor.execSingleScheduled(new Runnable() {
            @Override
            public void run() {
                // A null context means `init` has not run yet.
                if (context == null) {
                    MLog.w(TAG, "notifyUpdate: call init first");
                    return;
                }

                if (componentProvider == null) {
                    MLog.w(TAG, "notifyUpdate: null componentProvider");
                    return;
                }

                // Only manual notifications, not those from `tryToReadComponent`, go to
                // `ComponentUpdateReport`.
                if (!isAutoUpdate) {
                    ComponentUpdateReport.recvUpdateNotify();
                }

                MecoCompUpdateReport.trackMecoRCVDUpdate(isAutoUpdate);

                // Collects per-phase durations (lock, io, verify, rename). It is built and
                // reported in `finally`, and only for manual updates.
                MecoComponentUpdateTimecostInfo.MecoComponentUpdateTimecostInfoBuilder
                        builder = MecoComponentUpdateTimecostInfo
                        .MecoComponentUpdateTimecostInfoBuilder.aMecoComponentUpdateTimecostInfo();
                TimecostRecord record = null;

                MecoComponentInput input = null;
                boolean needDeleteTemp = false;
                boolean renameRes = false;
                try {
                    // Each phase obtains a record and passes `recycle()` to the builder when the
                    // phase ends, then obtains a fresh one. A return in between leaves `record`
                    // set, so `finally` recycles it.
                    record = TimecostRecord.obtaion();
                    // 尝试加锁
                    if (!componentProvider.lock()) {
                        // The lock failed, so nothing was read and no temp directory exists.
                        MLog.w(TAG, "notifyUpdate: lock failed");
                        if (!isAutoUpdate) {
                            ComponentUpdateReport.lockFailed();
                        }
                        MecoCompUpdateReport.trackMecoUpdateFailed(isAutoUpdate,
                                "lock failed");
                        // 加锁失败时不回收record
                        record = null;
                        return;
                    }
                    builder.withLock(record.recycle());
                    input = null;

                    record = TimecostRecord.obtaion();
                    // 验证时间戳
                    long timestamp = componentProvider.lastModifyTimestamp();
                    // The timestamp of the last successful rename, stored further down.
                    long lastTimestamp = MecoContextHelper
                            .getLong("meco_sp_key_last_comp_timestamp", 0L);

                    // Prunes inputs that are not newer. With a stored value of 1000, a provider
                    // timestamp of 1000 is pruned and 1001 proceeds. Values of 0 or below skip the
                    // check. `needDeleteTemp` asks the provider, in `release`, to discard its
                    // staged data.
                    if (timestamp > 0 && timestamp <= lastTimestamp) {
                        needDeleteTemp = true;
                        MLog.w(TAG, "notifyUpdate: pruned by timestamp, timestamp %d,"
                                        + " last timestamp %d",
                                timestamp, lastTimestamp);
                        MecoCompUpdateReport
                                .trackMecoUpdateFailed(isAutoUpdate, "pruned by timestamp");
                        return;
                    }
                    MLog.i(TAG, "notifyUpdate: begin %d", timestamp);

                    // 获取部件输入
                    input = componentProvider.getComponentInput();

                    // A null input leaves `input` null for `release`.
                    if (input == null) {
                        MLog.w(TAG, "notifyUpdate: getInputStream return null");
                        ComponentUpdateReport.readFailed();
                        MecoCompUpdateReport.trackMecoUpdateFailed
                                (isAutoUpdate, "get input stream failed");
                        return;
                    }

                    // 暂存包先拷贝到内部存的temp目录
                    String tempCompDir =
                            MecoFs.createTempDexDir(
                                    context, CANDIDATE_COMP_PREFIX + System.nanoTime());

                    // The candidate directory name is the prefix plus `System.nanoTime()`, for
                    // example `candidate_comp_` followed by digits, so concurrent or leftover
                    // candidates do not collide. Only `FlatMecoComponentInput` is copied; any
                    // other input leaves `copyComp` null and ends in the invalid-component branch.
                    FlatMecoComponent copyComp = null;
                    if (input instanceof FlatMecoComponentInput) {//将源码中的Dex拷贝复制到临时目录中
                        copyComp = new FlatMecoComponent((FlatMecoComponentInput) input,
                                tempCompDir);
                    } else {
                        // 不应该走到这，有可能是代码bug
                        MLog.e(TAG,
                                "invalid MecoComponentInput type, this code should never run in"
                                        + " normal case");
                    }

                    // A failed copy is reported here, but the flow continues to the availability
                    // check below, which decides whether to install.
                    if (copyComp != null && !copyComp.isComponentExist()) {
                        MecoCompUpdateReport.trackMecoUpdateFailed
                                (isAutoUpdate, "copy fail");
                    }

                    // Closes the io phase whatever the copy outcome.
                    builder.withIo(record.recycle());

                    record = TimecostRecord.obtaion();
                    // 校验备份包簇是否可用，若不可用则不进行更新
                    if (copyComp != null && copyComp.isAvailableQuick()) {
                        // The verify phase is recorded only for candidates that pass the quick
                        // check.
                        builder.withVerify(record.recycle());

                        record = TimecostRecord.obtaion();
                        // 当前版本大于备份包版本，或者当前版本的文件夹已在本机备份，则不进行更新
                        String targetComp;
                        // Compared only when the current component is usable. A `compareTo` result
                        // of 0 or more means the incoming version is not newer: with current 5, an
                        // incoming 5 is "equals" and 4 is "lower", and both set `needDeleteTemp`.
                        // An incoming 6 goes on to install.
                        if (currentComponent != null && currentComponent.isAvailableQuick() &&
                                currentComponent.compareTo(copyComp) >= 0) {
                            needDeleteTemp = true;
                            MLog.w(TAG, "notifyUpdate: get downgrade component, coming version "
                                            + "%s, curVersion %s",
                                    copyComp.getVersion(), currentComponent.getVersion());
                            if (!isAutoUpdate) {
                                ComponentUpdateReport.recvVersionBelowCurrent();
                            }
                            if (currentComponent.compareTo(copyComp) == 0){
                                MecoCompUpdateReport.trackMecoUpdateFailed
                                        (isAutoUpdate,
                                                "rcvd version equals current");
                            } else {
                                MecoCompUpdateReport.trackMecoUpdateFailed
                                        (isAutoUpdate,
                                                "rcvd version lower than current");
                            }
                        } else {
                            // The target directory is derived from the candidate's version string.
                            targetComp = MecoFs.getTargetDexDir(context,
                                    String.valueOf(copyComp.getVersion()));
                            // An existing directory for that version, holding an equal or newer
                            // component, makes the install unnecessary. An older or missing one
                            // lets the install continue.
                            if (new File(targetComp).exists() &&
                                    new DirMecoComponent(targetComp).compareTo(copyComp) >= 0) {
                                needDeleteTemp = true;
                                MLog.w(TAG, "notifyUpdate:run: target path already exist %s",
                                        targetComp);
                                MecoCompUpdateReport.trackMecoUpdateFailed
                                        (isAutoUpdate,
                                                "target path already exist");
                            } else {
                                // The mark is set on the candidate before the rename, so it moves
                                // with the directory; `init` clears it on the directory it adopts.
                                copyComp.markUpdate();
                                // 删除可能存在的改目录
                                try {
                                    // Clears any stale target so the rename can succeed; a failure
                                    // is logged and the rename is still attempted.
                                    FileUtils.deleteDirectory(targetComp);
                                } catch (Exception e) {
                                    MLog.e(TAG, "notifyUpdate: delete " + targetComp + " failed", e);
                                }
                                // 将备份包移动到目标文件夹
                                if (FileUtils.renameTo(tempCompDir,
                                        targetComp)) {
                                    // 记录时间戳
                                    MecoContextHelper
                                            .putLong("meco_sp_key_last_comp_timestamp",
                                                    timestamp);
                                    // The timestamp is stored only after a successful rename, so a
                                    // failed attempt can retry with the same provider timestamp.
                                    // `renameRes` makes `finally` pass the latest dex directory to
                                    // `release`.
                                    renameRes = true;
                                    needDeleteTemp = true;

                                    // Passes the target directory, since the temp directory no
                                    // longer holds the component after the rename.
                                    runUpdateSafely(targetComp, isAutoUpdate, timestamp, copyComp);
                                } else {
                                    // A failed rename leaves `needDeleteTemp` false and stores no
                                    // timestamp, so the provider keeps its data and a later
                                    // attempt with the same timestamp can pass the prune check
                                    // above.
                                    MLog.w(TAG, "notifyUpdate: rename fail");
                                    if (!isAutoUpdate) {
                                        ComponentUpdateReport.renameFailed();
                                    }
                                    MecoCompUpdateReport.trackMecoUpdateFailed(isAutoUpdate,
                                            "rename failed");
                                }
                            }
                        }
                        // Closes the rename phase for every branch of the version check.
                        builder.withRename(record.recycle());
                    } else {
                        // Reached when the input type is unsupported or the copied candidate fails
                        // the quick check.
                        MLog.w(TAG, "notifyUpdate: invalid comp");
                        if (!isAutoUpdate) {
                            ComponentUpdateReport.verifyFailed();
                        }
                        MecoCompUpdateReport.trackMecoUpdateFailed(isAutoUpdate,
                                "invalid comp");
                    }

                    // 删除暂存目
                    deleteTempCompDir(tempCompDir);
                    // 正常结束时不再回收record
                    record = null;
                } catch (IOException e) {
                    // An IOException from any step in the try ends the update here, without the
                    // temp directory being deleted by this method.
                    MLog.e(TAG, "notifyUpdate: read component failed", e);
                    if (!isAutoUpdate) {
                        ComponentUpdateReport.readFailed();
                    }
                    MecoCompUpdateReport
                            .trackMecoUpdateFailed(isAutoUpdate,
                                    "read component failed");
                } finally {
                    // 释放当前获得的资源
                    String compDir =
                            renameRes ? MecoFs.getLatestDexDir(context) : null;
                    // Runs on every path, including lock failure, where `input` is still null.
                    // `compDir` is non-null only after a successful rename.
                    componentProvider.release(input, compDir, needDeleteTemp);

                    // Non-null only when a phase was started but not closed, which happens on
                    // early returns and exceptions.
                    if (record != null) {
                        record.recycle();
                    }

                    if (!isAutoUpdate) {
                        // Manual updates report their phase timings asynchronously; automatic ones
                        // report none.
                        builder.build().asyncReport();
                    }
                }
            }
        }, TASK_TAG, 0);
    }
}
