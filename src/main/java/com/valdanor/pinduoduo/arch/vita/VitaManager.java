/*
 * Abstract base of the component manager, reached through a lazily created process-wide singleton.
 * setVitaProviderClass records a provider class. get() then builds that provider with its
 * no-argument constructor and asks it for a manager, whose constructor registers the provider and
 * the manager in VitaContext. Next it queues background launch work, lets the provider see the
 * manager, calls init, and only then publishes the instance. Until that succeeds, each get() call
 * returns a new dummy manager and the next call tries again. The final methods answer queries from
 * modules held by VitaContext's module provider, and the abstract ones are left to the concrete
 * manager.
 */
package com.valdanor.pinduoduo.arch.vita;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.dummy.DummyMonitor;
import com.valdanor.pinduoduo.arch.vita.fs.comp.VitaComp;
import com.valdanor.pinduoduo.arch.vita.inner.UpdateStatus;
import com.valdanor.pinduoduo.arch.vita.model.ComponentData;
import com.valdanor.pinduoduo.arch.vita.model.IVitaComponent;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;
import com.valdanor.pinduoduo.arch.vita.utils.VitaAB;
import com.valdanor.pinduoduo.arch.vita.utils.VitaUtils;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.HandlerBuilder;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;
import com.valdanor.pinduoduo.vita.task.CompUpdateListenerKt;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class VitaManager {
    private static final String TAG = "Vita.VitaManager";

    /**
     * Volatile so that the unlocked read in get() sees a fully built manager. It is written only
     * inside the class lock, after init has returned.
     */
    private static volatile VitaManager INSTANCE;
    /**
     * Read by get() under the class lock. It stays null until setVitaProviderClass is called, and
     * changing it after the instance exists has no effect on that instance.
     */
    private static Class<? extends IVitaProvider> vitaProviderClass;

    /**
     * Must run before the first get(). A null argument throws from getName before anything is
     * stored.
     */
    public static synchronized void setVitaProviderClass(Class<? extends IVitaProvider> vitaProviderClass) {
        Logger.i(TAG, "setVitaProviderClass: %s", vitaProviderClass.getName());
        VitaManager.vitaProviderClass = vitaProviderClass;
    }

    /**
     * Double-checked locking: the fast path returns the published instance without locking. The
     * second check inside the lock stops two threads that both saw null from building two
     * managers.
     */
    public static VitaManager get() {
        if (INSTANCE != null) {
            return INSTANCE;
        }
        // Measures the calling thread's CPU time, not wall-clock time, so time spent waiting for
        // the lock is not counted. The cost is stored only when this call itself builds the
        // instance and reaches the end.
        long sdkLaunchCost = SystemClock.currentThreadTimeMillis();
        synchronized (VitaManager.class) {
            if (INSTANCE != null) {
                // Reached when another thread finished building while this one waited for the
                // lock. The early return skips recording the launch cost.
                Logger.e(TAG, "The VitaManager has already been init");
                return INSTANCE;
            }
            Logger.i(TAG, "start create VitaManagerImpl in thread: %s", Thread.currentThread().getName());

            //使用业务层设置的vitaProviderClass
            Class<? extends IVitaProvider> vitaProviderImplClz = vitaProviderClass;

            // With no provider class set, nothing is built and control falls through to the dummy
            // below.
            if (vitaProviderImplClz != null) {
                try {
                    Logger.i(TAG, "vitaProviderImplClz: %s", vitaProviderImplClz.getName());
                    // Any exception from reflection, the provider, or init is caught below.
                    // INSTANCE then stays null, so the next get() runs the whole sequence again.
                    IVitaProvider vitaProvider = vitaProviderImplClz.getDeclaredConstructor().newInstance();
                    VitaManager vitaManager = vitaProvider.provideVitaManager(vitaProvider);
                    // Queued before onVitaLaunch and init, so the background launch work may start
                    // while init is still running on this thread.
                    vitaManager.queueVitaLaunchAsync();
                    vitaProvider.onVitaLaunch(vitaManager);
                    vitaManager.init();
                    // Assigned last so that other threads never see a manager whose init has not
                    // returned.
                    INSTANCE = vitaManager;
                } catch (Exception e) {
                    Logger.e(TAG, "VitaManager#newInstance fails", e);
                }
            }
        }
        // The dummy is never stored, so each failing call builds a new one and reports another
        // dummy hit.
        if (INSTANCE == null) {
            Logger.e(TAG, "Need Init VitaManager first");
            // Dummy 代理实现
            DummyMonitor.onHitDummyClass("DummyVitaManager");
            final IVitaProvider dummyVitaProvider = new DummyIVitaProvider();
            return new DummyVitaManager(dummyVitaProvider);
        }
        VitaContext.getPerformance().setSdkLaunchCost(SystemClock.currentThreadTimeMillis() - sdkLaunchCost);
        Logger.i(TAG, "finish create ViewManager cost: %d", VitaContext.getPerformance().getSdkLaunchCost());
        return INSTANCE;
    }

    /**
     * Registers the provider and this manager in VitaContext as a side effect, before init runs.
     * The final methods below read their modules from VitaContext.
     */
    public VitaManager(@NonNull IVitaProvider vitaProvider) {
        VitaContext.setVitaProvider(vitaProvider);
        VitaContext.setVitaManager(this);
    }

    /**
     * 输入组件的名字(compId)，返回这个组件已经更新到本地的版本.
     *
     * @param compId
     * @return 返回String类型的组件版本号.非空，默认为"0.0.0"
     */
    @NonNull
    public final String getComponentVersion(String compId) {
        // 返回本地组件的信息给用户
        LocalComponentInfo component = VitaContext.getModuleProvider().localCompInfoManager().getLocalComp(compId);
        // A component unknown to the local record reports "0.0.0", the same value isCompExist
        // treats as absent.
        if (component == null) return "0.0.0";
        // A locally recorded version counts only if version control accepts it. For example, a
        // local "1.2.0" that isValid rejects is logged and reported as "0.0.0", so the component
        // looks uninstalled to callers.
        if (VitaContext.getModuleProvider().versionControl().isValid(component.getCompId(), component.getCompVersion())) {
            return component.getCompVersion();
        } else {
            Logger.w(TAG, "compId: %s compVersion: %s is not valid by version control", component.getCompId(), component.getCompVersion());
            return "0.0.0";
        }
    }

    /**
     * 对于任意的输入（不论是否有这个组件，或者本地是否有组件的数据），均返回有效的IVitaDebugger
     * 然后Vita的调试信息打印通过IVitaDebugger的接口设置
     */
    @NonNull
    public final IVitaDebugger getVitaDebugger() {
        return VitaContext.getModuleProvider().vitaDebugger();
    }

    /**
     * 检查组件是否存在
     *
     * @param compId
     */
    public final boolean isCompExist(@NonNull String compId) {
        String compVersion = getComponentVersion(compId);
        // Existence is derived only from the validated version: a missing, rejected, empty or
        // "0.0.0" version all give false.
        return !CommandCommands.isEmpty(compVersion) && !"0.0.0".equals(compVersion);
    }

    public final void addOnCompUpdateListener(@NonNull com.valdanor.pinduoduo.arch.vita.OnCompUpdateListener listener) {
        Logger.i(TAG, "addOnCompUpdateListener: %s", listener.getClass().getName());

        // Listeners are kept by the local component info manager, and removal below goes through
        // that same manager.
        VitaContext.getModuleProvider().localCompInfoManager().addListener(listener);
    }

    public final void removeOnCompUpdateListener(@NonNull com.valdanor.pinduoduo.arch.vita.OnCompUpdateListener listener) {
        Logger.i(TAG, "removeOnCompUpdateListener: %s", listener.getClass().getName());

        VitaContext.getModuleProvider().localCompInfoManager().removeListener(listener);
    }

    /**
     * Passes null as the version, so the uninstall is not limited to a particular version.
     */
    public final boolean uninstallComp(@NonNull String componentId) {
        return removeCompInfo(componentId, null);
    }

    @Deprecated
    public final boolean removeCompInfo(String compId) {
        return removeCompInfo(compId, null);
    }

    /**
     * 废弃接口
     *
     * @param compId
     * @param compVersion
     */
    @Deprecated
    public final boolean removeCompInfo(String compId, String compVersion) {
        // TextUtils.isEmpty also covers null, so a missing id returns false without touching the
        // component file system.
        if (TextUtils.isEmpty(compId)) {
            return false;
        }

        // compVersion is not used here; the result is whatever the per-component manager reports
        // from its own uninstall.
        return VitaContext.getModuleProvider().compFileSystem().getComponentManager(compId).uninstallComp();
    }

    @Deprecated
    @Nullable
    public abstract String getComponentDir(String compId);

    @Deprecated
    @Nullable
    public abstract String[] getComponentFiles(String compId) throws IOException;


    @Deprecated
    public abstract File getBaseDirectory();


    @Deprecated
    public abstract void addOnCompUpdateListener(OnCompUpdateListener listener);

    @Deprecated
    public abstract void removeOnCompUpdateListener(OnCompUpdateListener listener);

    public abstract void setOnLowStorageListener(long minRequiredBytesSize, OnLowStorageListener onLowStorageListener);

    public abstract void setOnLowStorageListener(OnLowStorageListener onLowStorageListener);

    public abstract void compFirstHitProcess(String compId, String subCompId, String hitPageTag);

    public abstract UpdateStatus getCompUpdatingStatus();

    public abstract void init();

    public abstract void fetchLatestComps(@NonNull List<String> needComponents);

    public abstract void fetchLatestComps(@NonNull List<String> needComponents, IFetcherListener fetcherListener);

    public abstract void fetchLatestComps(@NonNull List<String> needComponents, IFetcherListener fetcherListener, boolean priority);

    /**
     * Fetch 组件，同时可以设置KeyPointId
     *
     * @param needComponents  需要更新的 compid列表，必传
     * @param keyPointId      打点的值，非必传
     * @param fetcherListener 监听，非必传
     * @param priority        是否开启优先级，暂时可不传
     */
    public abstract void fetchLatestComps(@NonNull List<String> needComponents, String keyPointId, IFetcherListener fetcherListener, boolean priority);

    /**
     * Fetch 组件，同时可以设置KeyPointId，设置是否立即检测本地资源
     *
     * @param needComponents  需要更新的 compid列表，必传
     * @param keyPointId      打点的值，非必传
     * @param fetcherListener 监听，非必传
     * @param priority        是否开启优先级，暂时可不传
     * @param needCheckDir    是否立即检测本地资源, 为false可以减少IO，但不会立即回调
     */
    public abstract void fetchLatestComps(@NonNull List<String> needComponents, String keyPointId, IFetcherListener fetcherListener, boolean priority, boolean needCheckDir);

    public abstract void checkUpdateAtDelay();

    public abstract void checkUpdateAtDelay(long timeDelay);

    /**
     * Runs on a background thread, queued by queueVitaLaunchAsync. Patrol, meta-info update and
     * cleaning run only in the main process, so other processes only get the optional version
     * recorder.
     */
    public void onVitaLaunchAsync() {
        // Fetched before the process check, so this module is obtained in every process, but its
        // init runs only in the main process.
        VitaUriManager vitaUriManager = VitaContext.getModuleProvider().vitaUriManager();
        if (VitaAB.enableVitaVersionRecorder()) {
            // 获取即完成版本记录器的创建
            VitaContext.getModuleProvider().vitaVersionRecorder();
        }
        if (VitaUtils.isMainProcess()) {
            vitaUriManager.init();
            VitaContext.getModuleProvider().compPatrolman().startPatrol();
            VitaContext.getModuleProvider().compMetaInfoUpdater().checkUpdate();
            if (VitaAB.enableVitaClean()) {
                Logger.i(TAG, "delay start vita clean");
                // Cleaning is deferred by 30000 ms, that is 30 seconds, on a handler for the BS
                // business group, so it starts well after the rest of the launch work.
                ThreadHandler threadHandler = HandlerBuilder.createHandler(ThreadBiz.BS);
                threadHandler.handler.postDelayed(() -> VitaContext.getModuleProvider().vitaCleaner().start(null), 30000L);
            }
        }
    }

    /**
     * Hands onVitaLaunchAsync to the shared thread pool under the BS business group with a fixed
     * task name. get() calls it once, right after the manager is built.
     */
    public void queueVitaLaunchAsync() {
        // Returns at once; the work may still be running after get() returns.
        ThreadPoolDelegate.Holder.INSTANCE.delegate.execute(ThreadBiz.BS, "VitaManagerImpl#processHomeLaterBackup", this::onVitaLaunchAsync);
    }

    @NonNull
    public abstract VitaUriLoader.Builder uriLoadBuilder();

    @NonNull
    public abstract VitaFetchBuilder fetchBuilder();

    @NonNull
    public abstract Set<String> getBlacklistComps();

    public abstract void addBlacklistComps(String... compIds);

    public abstract void removeBlacklistComps(String... compIds);

    public abstract List<LocalComponentInfo> getAllLocalCompInfo();

    public abstract void initFakeComps(List<LocalComponentInfo> fakeComponents);

    /**
     * In the base class this and the other deprecated block and unblock methods below return false
     * and change nothing.
     */
    @Deprecated
    public boolean blockComponent(String compId, String reason) {
        return false;
    }

    @Deprecated
    public boolean isBlock(String compId, String blockType) {
        return false;
    }

    @Deprecated
    @Nullable
    public abstract List<IVitaComponent> getBackupCompList();

    public abstract void addOnInnerCompUpdateListener(OnInnerCompUpdateListener listener);

    public abstract void removeOnInnerCompUpdateListener(OnInnerCompUpdateListener listener);

    @Nullable
    public abstract VitaComp loadCompSync(@NonNull String compId);

    @Nullable
    public abstract String loadResourcePath(IVitaComponent component, String resourceName);

    @Nullable
    public abstract String loadResourcePath(String compId, String resourceName);

    /**
     * The base version returns a new empty ComponentData on each call, never null.
     */
    public ComponentData getBackupCompInfo(String compId) {
        return new ComponentData();
    }

    /**
     * Does nothing in the base class and never calls the listener.
     */
    public void cleanComponents(int scene, @NonNull CleanListener listener) {
    }

    /**
     * The base version reports false for every component and md5.
     */
    public boolean decompressCompOnDemand(String compId, String md5) {
        return false;
    }

    /**
     * Delegates to the backup module registered in VitaContext.
     */
    public boolean isBackupNewerThanLocal(String componentName) {
        return VitaContext.getVitaBackup().isBackupNewerThanLocal(componentName);
    }

    public boolean isFileSeparatePatchCompId(@Nullable String compId) {
        return VitaContext.getFileSeparatePatchManager().isFileSeparatePatchCompId(compId);
    }

    /**
     * 入参：compId
     * 出参： 同 组件 分离的 子compId列表
     */
    public List<String> getCompIdBySourcePath(String compId) {
        // The base version returns a new empty list rather than null.
        return new ArrayList<>();
    }

    public void setImmediateDownload(String compId, boolean immediateDownload) {
    }

    /**
     * Final, so the virtual version map always goes straight to the virtualVersions module.
     */
    public final void setVirtualVersionMap(Map<String, String> virtualVersionMap) {
        VitaContext.getModuleProvider().virtualVersions().setVirtualVersionMap(virtualVersionMap);
    }

    @Deprecated
    public boolean unblockComponent(String compId) {
        return false;
    }

    /**
     * Returns null, like getFakeComponentVersion below, so callers must handle a null result.
     */
    @Deprecated
    public String getComponentType(String compId) {
        return null;
    }

    @Deprecated
    public boolean unblockFakeComponent(String compId) {
        return false;
    }

    @Deprecated
    public boolean blockFakeComponent(String compId, String reason) {
        return false;
    }

    @Deprecated
    public String getFakeComponentVersion(String compId) {
        return null;
    }

    @Deprecated
    public void setLowPower(boolean lowPower) {
    }

    /**
     * Takes reports with either a string or a numeric error id. All four maps may be null, and
     * they are grouped by value type.
     */
    public interface IVitaReporter {

        void onReport(@NonNull String errId,
                      @Nullable Map<String, String> tags,
                      @Nullable Map<String, String> props,
                      @Nullable Map<String, Float> strValues,
                      @Nullable Map<String, Long> values);

        void onReport(long errId,
                      @Nullable Map<String, String> tags,
                      @Nullable Map<String, String> props,
                      @Nullable Map<String, Float> strValues,
                      @Nullable Map<String, Long> values);
    }

    public interface OnLowStorageListener {
        void onVitaLowStorage(long remainBytesSize, long minRequiredBytesSize);
    }

    public interface OnVitaInitListener {
        void onVitaInit(int resultCode, @Nullable String resultMsg);
    }

    public abstract void addOnVitaInitListener(@NonNull OnVitaInitListener onVitaInitListener, boolean once);

    /**
     * Both base versions return an empty string, not null, for any component and resource.
     */
    public String loadResourceContainAsset(String compId, String resourceName, boolean isInner) {
        return "";
    }

    public String loadBackupResourceContainAsset(String compId, String resourceName) {
        return "";
    }

    /**
     * Implementers must supply only beforeCompUpdate and onCompUpdated. Every default method
     * forwards to a CompUpdateListenerKt helper, passing this listener as the first argument.
     */
    public interface OnCompUpdateListener {

        /**
         * 通知业务哪些组件进入更新状态
         *
         * @param components
         */
        default void onCompStartUpdate(@Nullable Set<String> components) {
            CompUpdateListenerKt.onCompStartUpdate(this, components);
        }

        /**
         * 通知业务侧该组件更新结束
         *
         * @param components
         * @param anyComponentsUpdateSucceed 该组别是否有组件更新成功
         * @deprecated
         */
        @Deprecated
        default void onCompFinishUpdate(@NonNull List<String> components, @Deprecated boolean anyComponentsUpdateSucceed) {
            CompUpdateListenerKt.onCompFinishUpdate(this, components, anyComponentsUpdateSucceed);
        }

        @Deprecated
        default void onCompStartUpdate(@Nullable Set<String> components, @Deprecated boolean anyComponentsUpdateSucceed) {
            CompUpdateListenerKt.onCompStartUpdate(this, components, anyComponentsUpdateSucceed);
        }

        /**
         * 组件加载前变更资源路径
         *
         * @param compId
         * @param type
         * @param resourcePath
         */
        void beforeCompUpdate(@Nullable String compId, @Nullable String type, @Nullable String resourcePath);

        /**
         * 通知业务侧该组件更新完成，可重新获取最新的组件数据.
         *
         * @param components 组件列表
         */
        default void onCompFinishUpdate(@NonNull List<String> components) {
            CompUpdateListenerKt.onCompFinishUpdate(this, components);
        }

        @MainThread
        void onCompUpdated(@Nullable String prefix);
    }

    /**
     * Kept apart from OnCompUpdateListener and registered through addOnInnerCompUpdateListener.
     * Its callback also carries the fetch result, which may be null.
     */
    public interface OnInnerCompUpdateListener {

        /**
         * 供系统内部任务调用，通知组件更新完成
         *
         * @param components 组件列表
         * @param epoch      epoch
         */
        void onCompFinishUpdate(@NonNull List<String> components, boolean epoch, @Nullable IFetcherListener.ResultInfo fetchResult);
    }

}
