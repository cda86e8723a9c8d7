/*
 * Starts and tunes the native reporter for the current process. init runs once under a class lock.
 * It loads ReportConfig, asks CrashManager whether init is allowed, and loads the native library
 * through a SoLoader. It then sets the callback, client version and freeze state, and pushes the
 * upload strategy. Last it picks a per-process storage directory, limits its size and calls the
 * native init. applyStrategy runs again on config changes and on network changes, choosing
 * background or foreground intervals from config.
 */
package com.valdanor.pinduoduo.report.crash;

import android.app.PddActivityThread;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.valdanor.core.ab.AbTest;
import com.valdanor.core.config.Configuration;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.reporting.crash.CrashReporter;
import com.valdanor.pinduoduo.report.PmmReporter;
import com.valdanor.pinduoduo.report.config.ConfigChangeListener;
import com.valdanor.pinduoduo.report.config.ReportConfig;
import com.valdanor.pinduoduo.report.cmt.CmtReporter;
import com.valdanor.pinduoduo.sensitive_api.storage.SceneType;

import net.bravelin.NetworkChangeCallback;
import network.util.NetworkCache;
import network.util.NetworkInfoFuture;
import network.util.CollectSkipList;

import java.io.File;
import java.text.DecimalFormat;

public class ReportManager implements ReportConfig.ConfigObserver {

    public volatile static ReportManager instance;

    public static class Holder {
        public static final ReportManager INSTANCE = new ReportManager();
    }

    public static ReportManager getInstance() {
        if (instance == null) {
            instance = Holder.INSTANCE;
        }
        return instance;
    }

    /**
     * Set only at the very end of init. Any early return (crash block, library not loaded, no
     * files dir) leaves it false, so a later init call runs again.
     */
    public boolean initialized = false;

    public boolean allowed = true;

    /**
     * Set only in init, when startup happens in the background right after cmtFreeze. It makes
     * applyStrategy use the background interval.
     */
    public boolean frozen = false;

    /**
     * Chosen once, from the host's SoLoader or SoLoader.DEFAULT when the host returns null.
     */
    @Nullable
    public SoLoader soLoader;

    /**
     * 收到回调时重新设置上报策略
     */
    public final NetworkChangeCallback lifecycleListener = new NetworkChangeCallback() {
        @Override
        public void onNetworkChanged() {
            applyStrategy();
        }
    };


    @Override
    public final void applyStrategy() {
        // A loaded config gives report_count, report_interval and init_delay; the built-in 15, 30
        // and 10 apply only while config is null.
        final ReportConfig.ReportConfigBean config = ReportConfig.getInstance().config;
        final int count = config != null ? config.reportCount : ReportConfig.ReportConfigBean.DEFAULT_REPORT_COUNT;
        final int interval = config != null ? config.reportInterval : ReportConfig.ReportConfigBean.DEFAULT_REPORT_INTERVAL;
        int initDelay = config != null ? config.initDelay : ReportConfig.ReportConfigBean.DEFAULT_INIT_DELAY;

        // Both frozen and background use the background interval (background_report_interval),
        // 120 seconds when config is null.
        if (frozen || PmmReporter.getInstance().isBackground()) {
            //进入后台，调整上报间隔
            int backgroundReportInterval = config != null ? config.backgroundReportInterval : ReportConfig.ReportConfigBean.DEFAULT_BACKGROUND_REPORT_INTERVAL;

            // With the built-in JSON loaded, a background app gets count 15, interval 7200 and
            // delay 10, and the foreground gets 15, 30, 10.
            applyStrategy(count,
                    backgroundReportInterval,
                    initDelay
            );
        } else {
            applyStrategy(count, interval, initDelay);
        }
    }


    /**
     * Reads the Wi-Fi state and passes the four values to the native reporter. An
     * UnsatisfiedLinkError is retried once and then only logged, so a native failure never reaches
     * the caller.
     */
    private void applyStrategy(int count, int interval, int initDelay) {

        /*
         * 尝试PeakPeriod 新策略
         */
        final Pair<Boolean, Integer> pair = new Pair<>(Boolean.FALSE, 10);
        if (pair.first) {
            initDelay = pair.second;
            Logger.i("PddReport.PddReportManager", "hitPeakPeriod, initDelay: " + initDelay);
        }


        PddActivityThread.getApplication();
        final boolean isWifi;
        // On the main thread the cached state is read, so ConnectivityManager is never queried
        // there.
        if (CollectSkipList.isMainThread()) {
            NetworkCache.warnIfNotInit("isWifi");
            isWifi = NetworkCache.cache.wifi;
        } else {
            isWifi = NetworkInfoFuture.getInstance().wifi;
        }
        int backgroundAllowInterval = isWifi ? 60 : 300;
        try {
            CmtReporter.setReportStrategy(count, interval, initDelay, backgroundAllowInterval);
        } catch (UnsatisfiedLinkError ignored) {
            Logger.e("PddReport.PddReportManager", "try once more, CmtReportSetReportStrategy, e:%s", ignored.toString());
            //重试一次
            try {
                CmtReporter.setReportStrategy(count, interval, initDelay, backgroundAllowInterval);
            } catch (UnsatisfiedLinkError retryError) {
                Logger.e("PddReport.PddReportManager", "try once more end, CmtReportSetReportStrategy, e2:%s", retryError.toString());
            }
        }
        Logger.i("PddReport.PddReportManager",
                "CmtReportSetReportStrategy, count:%d, interval:%d, delay:%d, backgroundAllowInterval:%d, isFreeze:%b",
                count, interval, initDelay, backgroundAllowInterval, frozen);

    }

    public final void init() {
        if (initialized) {
            return;
        }
        // Double-checked lock: the first check skips locking after init, and the second stops two
        // threads that raced past the first from both initializing.
        synchronized (ReportManager.class) {
            if (initialized) {
                return;
            }
            final ReportConfig config = ReportConfig.getInstance();
            // Config must be loaded here because shouldInit and applyStrategy read
            // ReportConfig.config.
            if (!config.loaded) {
                config.loadConfig();
                Configuration.getInstance().registerListener(ReportConfig.KEY_REPORT_CONFIG, new ConfigChangeListener(config, this));
                config.loaded = true;
            }

            if (CrashManager.instance == null) {
                CrashManager.instance = CrashManager.Holder.INSTANCE;
            }

            // A cached false from CrashManager returns before the library is loaded or any native
            // call is made.
            allowed = CrashManager.instance.shouldInit();
            if (!allowed) return;
            if (soLoader == null) {
                SoLoader loader = PmmReporter.getInstance().getCallback().getSoLoader();
                if (loader != null) {
                    soLoader = loader;
                } else {
                    soLoader = SoLoader.DEFAULT;
                }
            }

            // No CmtReporter native call is made until the library is loaded. DEFAULT tries the
            // load again on each call, so a later init can succeed.
            if (!soLoader.isLoaded()) {
                return;
            }

            if (AbTest.instance().isFlowControl("ab_pmm_crc_6240", true)) {
                CmtReporter.setAb(true);
            }

            // Set before the native init below, so the native side has a callback from the start.
            CmtReporter.callback = new CrashReporter().new CallbackImpl();

            // 传输客户端版本
            String version = String.valueOf(PmmReporter.getInstance().getReportType());
            if (!CommandCommands.isEmpty(version)) {
                try {
                    CmtReporter.setClientVersion(version);
                } catch (UnsatisfiedLinkError ignored) {
                    Logger.e("PddReport.PddReportManager", "try once more, CmtReporterSetClientVersion, e:%s", ignored.toString());
                    //重试一次
                    try {
                        CmtReporter.setClientVersion(version);
                    } catch (UnsatisfiedLinkError e1) {
                        Logger.e("PddReport.PddReportManager", "try once more end, CmtReporterSetClientVersion, e2:%s", e1.toString());
                    }
                }
            }


            // Freeze and the frozen flag are set before applyStrategy, so a background start gets
            // the background interval straight away.
            if (PmmReporter.getInstance().isBackground()) {
                CmtReporter.cmtFreeze();
                frozen = true;
                Logger.i("PddReport.PddReportManager",
                        "init onBackground, cmtFreeze");
            }

            applyStrategy();


            File dirFile;
            try {
                // A null directory or an exception aborts init with initialized still false.
                dirFile = CommandCommands.getFilesDir(PddActivityThread.getApplication(), SceneType.CMT);
                if (dirFile == null) {
                    Logger.w("PddReport.PddReportManager", "dirFile == null");
                    return;
                }
            } catch (Exception e) {
                Logger.e("PddReport.PddReportManager", "getFilesDir occur exception: %s", e.toString());
                return;
            }


            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            // Builds "<files dir>/<process name>/" so that each process keeps its own report data.
            String fileName = dirFile.getAbsolutePath() + "/" + PddActivityThread.currentProcessName() + "/";

            final File cmtFile = new File(fileName);
            if (!cmtFile.exists()) {
                cmtFile.mkdirs();
            }

            final String reportDataFilePath = cmtFile.getAbsolutePath();

            try {
                final long cmtDirSize = cmtFile.exists() ? CommandCommands.getDirSize(cmtFile) : 0;
                float dirSizeInM = (float) (cmtDirSize / 1024.0 / 1024.0);
                int storageSizeLimit = 100;
                Logger.i("PddReport.PddReportManager", "cmtDirSize:%s MB, storageSizeLimit:%d MB", new DecimalFormat("##0.00").format(dirSizeInM), storageSizeLimit);
                // Example: a 120.5 MB directory is over the 100 MB limit and calls
                // setStorageExpires(true, 86400, 300), the same 86400 as storage_expires in the
                // default JSON. An 80 MB directory makes no call.
                if (dirSizeInM > storageSizeLimit) {
                    final boolean storageExpires = dirSizeInM > storageSizeLimit;
                    CmtReporter.setStorageExpires(
                            storageExpires,
                            storageExpires ? 86400 : 0,
                            storageExpires ? 300 : 0
                    );
                }
            } catch (Throwable exception) {
                Logger.e("PddReport.PddReportManager", "setStorageExpires throw " + exception.getMessage());
            }

            try {
                CmtReporter.init(reportDataFilePath);
            } catch (UnsatisfiedLinkError ignored) {
                Logger.e("PddReport.PddReportManager", "try once more, CmtReporterInit, e:%s", ignored.toString());
                //重试一次
                try {
                    CmtReporter.init(reportDataFilePath);
                } catch (UnsatisfiedLinkError e1) {
                    Logger.e("PddReport.PddReportManager", "try once more end, CmtReporterInit, e2:%s", e1.toString());
                }
            }

            // The network listener is added only after the native init call, so network changes
            // never reapply the strategy before init has run.
            CollectSkipList.registerListener(lifecycleListener);
            Logger.i("PddReport.PddReportManager", "init CmtReporterSuccess, file : %s", reportDataFilePath);
            initialized = true;
        }
    }

}
