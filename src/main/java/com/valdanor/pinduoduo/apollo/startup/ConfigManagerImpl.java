/*
 * Exposes the local config version as a ConfigSource once startup initialization has finished.
 * InitConfigTask runs the initializer, stores backupCvv and initCode here, and in its finally
 * block calls onInitFinished, which sets the initialized flag and releases initLatch. getValue and
 * getDefaultValue first block in waitForInit and then read cvv and cv from LocalConfigFile. getKey
 * returns the backup cvv without waiting. isEnabled does not touch the latch and reads a
 * per-app-version flag from the shared config store.
 */
package com.valdanor.pinduoduo.apollo.startup;

import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.remoteconfig.ConfigSource;
import com.valdanor.pinduoduo.apollo.cost.ConfigUtils;
import com.valdanor.pinduoduo.apollo.task.ProcessUtils;
import com.valdanor.pinduoduo.e.a.localcache.LocalConfigFile;
import com.valdanor.pinduoduo.e.a.settings.ConfigFacade;
import com.valdanor.pinduoduo.arch.config.exception.ErrorCode;
import com.valdanor.pinduoduo.arch.config.newstartup.ConfigInitializerV2;
import com.valdanor.pinduoduo.arch.foundation.AppTools;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import java.util.Objects;

import java.security.Key;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.obtedor.util.PapmUtils;

/**
 * 配置管理实现，初始化完成后读取本地配置版本
 */
public class ConfigManagerImpl extends ConfigSource {

    private static final String TAG = "Apollo.ConfigManagerImplV2";

    /**
     * Released by onInitFinished; threads in waitForInit block on it until then.
     */
    public CountDownLatch initLatch = new CountDownLatch(1);
    public volatile AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Written from InitConfigTask's callback and from its catch block; stays Start until the
     * initializer reports a code.
     */
    public volatile ConfigInitializerV2.InitCode initCode = ConfigInitializerV2.InitCode.Start;

    public final AppTools appTools;

    /**
     * Set by InitConfigTask from the backup metadata; stays null if initialization throws before
     * that assignment.
     */
    public String backupCvv = null;

    public ConfigManagerImpl() {
        appTools = Foundation.instance().appTools();
    }

    @Override
    public String getKey() {
        // A null and an empty backup cvv both give null, so callers never receive an empty string.
        if (TextUtils.isEmpty(backupCvv)) {
            Logger.i(TAG, "backup cvv is empty");
            return null;
        } else {
            return backupCvv;
        }
    }

    @Override
    @Nullable
    public String getValue() {
        // waitForInit returns false only after an interrupted wait, and then no local version is
        // read.
        if (!waitForInit()) {
            return null;
        }
        String cvv = LocalConfigFile.getInstance().getLocalConfigVer().cvv;
        return !TextUtils.isEmpty(cvv) ? cvv : null;
    }

    /**
     * @return 本地配置文件的cv
     */
    @Override
    @Nullable
    public String getDefaultValue() {
        if (!waitForInit()) {
            return null;
        }
        String cv = LocalConfigFile.getInstance().getLocalConfigVer().cv;
        return !TextUtils.isEmpty(cv) ? cv : null;
    }

    @Override
    public boolean isEnabled() {
        // The flag is keyed per app version, as "KEY_INITIALIZER_DONE_FOR_" followed by
        // versionName, so each app version needs its own flag. Only the exact string "true"
        // enables it, and a missing entry falls back to "false".
        String flag = "KEY_INITIALIZER_DONE_FOR_" + appTools.versionName();
        return Objects.equals(Boolean.TRUE.toString(), PapmUtils.getConfigInstance().getString(flag, Boolean.FALSE.toString()));
    }

    public final void onInitFinished(int threadPriority) {
        // The flag is set before the countDown, so a thread released from the latch, or one
        // arriving later, takes the fast path in waitForInit.
        initialized.set(true);
        initLatch.countDown();

        // Integer.MIN_VALUE means the caller has no priority to apply.
        if (threadPriority != Integer.MIN_VALUE) {
            Process.setThreadPriority(threadPriority);
        }

        // 读取静态字段以触发ConfigUtils的类加载
        Key aesKey = ConfigUtils.aesKey;

        // The completeness check runs only in the main or Titan process, through the facade's
        // delegate.
        if (ProcessUtils.isMainProcess || ProcessUtils.isTitanProcess) {
            ConfigFacade.getInstance().delegate.checkConfigCompleteness();
        }
        Logger.i(TAG, "onReadyToRead");
    }

    /**
     * wait for init ConfigManager finished.
     */
    public final boolean waitForInit() {
        // Fast path: once initialized is set, the latch is not touched again.
        if (!initialized.get()) {
            // A latch already at zero means initialization has finished, so the flag is set to
            // skip the latch on later calls.
            if (initLatch.getCount() <= 0) {
                initialized.set(true);
            } else {
                try {
                    Logger.d(TAG, "start to wait for init.");
                    // Blocks for at most 10 seconds waiting for onInitFinished.
                    initLatch.await(10, TimeUnit.SECONDS);
                    Logger.d(TAG, "finish wait for init.");
                    return true;
                } catch (InterruptedException e) {
                    Logger.e(TAG, "initLatch exception", e);
                    PapmUtils.reportErrorCode(ErrorCode.WaitForInitFailure.code,
                            "wait for ConfigManagerImpl#init fails. " + e.getMessage(), null, null);
                    return false;
                }
            }
        }
        return true;
    }
}
