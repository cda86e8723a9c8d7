/*
 * Supplies a placeholder IVitaProvider. Each member returns one of three things: a fixed empty
 * value, a new dummy collaborator, or the result of a VitaProviderKt call that receives this
 * provider. Header maps, the download host and most app-info fields come back empty, and the start
 * time is zero. Flags, the error reporter, low-power and security hooks, the environment, the
 * fetch path and the launch callback all go through VitaProviderKt. Each provide call builds a
 * fresh object, so two calls never hand back the same config center, foreground, MMKV or reporter.
 */
package com.valdanor.pinduoduo.arch.vita;

import android.app.Application;
import android.app.PddActivityThread;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.vita.client.VitaClient;
import com.valdanor.pinduoduo.arch.vita.dummy.DummyConfigCenter;
import com.valdanor.pinduoduo.arch.vita.dummy.DummyForeground;
import com.valdanor.pinduoduo.arch.vita.dummy.DummyVitaMMKV;
import com.valdanor.pinduoduo.arch.vita.dummy.DummyVitaReporter;
import com.valdanor.pinduoduo.arch.vita.http.AppInfoProvider;
import com.valdanor.pinduoduo.arch.vita.module.LowPower;
import com.valdanor.pinduoduo.arch.vita.reporter.ErrorReporter;
import com.valdanor.pinduoduo.arch.vita.storage.IVitaMMKV;
import com.valdanor.pinduoduo.vita.comp.http.AppInfoUtils;
import com.valdanor.pinduoduo.vita.task.VitaProviderKt;

import java.util.HashMap;
import java.util.Map;

/**
 * 占位的Provider。
 */
public class DummyIVitaProvider implements IVitaProvider {
    @NonNull
    @Override
    public Map<String, String> assembleRequestHeader() {
        // A new mutable map is built on each call, so headers a caller adds to it do not carry
        // over to the next request.
        return new HashMap<>();
    }

    @NonNull
    @Override
    public Application getApplication() {
        return PddActivityThread.currentApplication();
    }


    @NonNull
    @Override
    public AppInfoProvider provideAppInfoProvider() {
        // Builds a fresh anonymous AppInfoProvider per call; every string field is empty and
        // internalNo is 0, except subType.
        return new AppInfoProvider() {

            @NonNull
            @Override
            public String channel() {
                return "";
            }

            @NonNull
            @Override
            public String appVersion() {
                return "";
            }

            @NonNull
            @Override
            public String buildNo() {
                return "";
            }

            @NonNull
            @Override
            public String deviceId() {
                return "";
            }

            @Override
            public String subType() {
                // Passes this anonymous provider itself to AppInfoUtils, so subType is the one
                // app-info value not fixed in this class.
                return AppInfoUtils.getAppInfo(this);

            }

            @NonNull
            @Override
            public String network() {
                return "";
            }

            @NonNull
            @Override
            public String operator() {
                return "";
            }

            @Override
            public long internalNo() {
                return 0;
            }
        };
    }

    @NonNull
    @Override
    public IConfigCenter provideConfigCenter() {
        return new DummyConfigCenter();
    }

    @NonNull
    @Override
    public IForeground provideForeground() {
        return new DummyForeground();
    }

    @NonNull
    @Override
    public IVitaMMKV provideMmkv(@NonNull String group, boolean multiProcess, @Nullable String logPrefix) {
        // The group, multiProcess and logPrefix arguments are ignored; every call gets its own new
        // DummyVitaMMKV.
        return new DummyVitaMMKV();
    }

    @NonNull
    @Override
    public VitaManager provideVitaManager(@NonNull IVitaProvider provider) {
        // Wraps the provider passed in, which need not be this instance.
        return new DummyVitaManager((provider));
    }

    @Override
    public VitaManager.IVitaReporter provideVitaReporter() {
        return new DummyVitaReporter();
    }

    @Override
    public long appStartTime() {
        // Reports a start time of 0 rather than a real timestamp.
        return 0L;
    }

    @Override
    public boolean fixLocalVersionChanged() {
        // From here on, most answers come from a VitaProviderKt function that receives this
        // provider, so their behavior is decided there rather than in this class.
        return VitaProviderKt.fixLocalVersionChanged(this);
    }

    @Override
    public boolean isDebug() {
        return VitaProviderKt.isOptionalFeatureEnabled(this);
    }

    @Override
    public boolean isProcessStartByUser() {
        return VitaProviderKt.isDefaultFeatureEnabled(this);
    }

    @NonNull
    @Override
    public String manualFetchApi() {
        return VitaProviderKt.getManualQueryPath(this);
    }

    @Override
    public void onVitaLaunch(@NonNull VitaManager vitaManager) {
        // Hands the launched manager to VitaProviderKt; this class keeps no field for it.
        VitaProviderKt.bindVitaManager(this, vitaManager);
    }

    @Override
    public boolean optBackupComp() {
        return VitaProviderKt.isBaseFeatureEnabled(this);
    }

    @Nullable
    @Override
    public ErrorReporter provideErrorReporter() {
        return VitaProviderKt.getErrorReporter(this);
    }

    @Nullable
    @Override
    public LowPower provideLowPower() {
        return VitaProviderKt.getLowPower(this);
    }

    @NonNull
    @Override
    public String provideV3ComponentDownloadHost() {
        // Unlike providerHost, the V3 download host is fixed to an empty string here.
        return "";
    }

    @Nullable
    @Override
    public IVitaSecurity provideVitaSecurity() {
        return VitaProviderKt.getVitaSecurity(this);
    }

    @NonNull
    @Override
    public String provideWebCompId() {
        return VitaProviderKt.getPackageName(this);
    }

    @NonNull
    @Override
    public String providerHost() {
        return VitaProviderKt.getHost(this);
    }

    @Override
    public boolean removeFoundation() {
        return VitaProviderKt.removeFoundation(this);
    }

    @NonNull
    @Override
    public VitaClient.Env vitaClientEnv() {
        return VitaProviderKt.vitaClientEnv(this);
    }
}
