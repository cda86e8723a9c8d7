package com.valdanor.pinduoduo.arch.vita;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.arch.vita.client.VitaClient;
import com.valdanor.pinduoduo.arch.vita.module.LowPower;
import com.valdanor.pinduoduo.arch.vita.reporter.ErrorReporter;
import com.valdanor.pinduoduo.vita.task.VitaProviderKt;

/**
 * Base provider for the host app. The manager factory is final, so every subclass yields a
 * VitaManagerImpl, and the remaining hooks delegate to VitaProviderKt.
 */
public abstract class VitaProvider implements IVitaProvider {

    @Override
    @NonNull
    public final VitaManager provideVitaManager(@NonNull IVitaProvider vitaProvider) {
        // The same provider is passed in again so the manager's constructor can register it in
        // VitaContext.
        return new VitaManagerImpl(vitaProvider);
    }

    @Override
    public boolean isDebug() {
        // The debug flag is taken from the preload-skip rule, so "debug" here follows whatever
        // VitaProviderKt decides for skipping preload.
        return VitaProviderKt.shouldSkipPreload(this);
    }

    @Override
    public boolean isProcessStartByUser() {
        // Reports process-started-by-user from the preload setting rather than from the real
        // launch cause.
        return VitaProviderKt.isPreloadEnabled(this);
    }

    @Override
    public boolean fixLocalVersionChanged() {
        return VitaProviderKt.isLocalVersionFixEnabled(this);
    }

    @Override
    public void onVitaLaunch(VitaManager vitaManager) {
        // Called from VitaManager.get() after the async launch work is queued and before init().
        VitaProviderKt.onInit(this, vitaManager);
    }

    @Override
    public IVitaSecurity provideVitaSecurity() {
        return VitaProviderKt.getSecurity(this);
    }

    @Override
    public VitaClient.Env vitaClientEnv() {
        return VitaProviderKt.getEnv(this);
    }

    @Override
    public boolean optBackupComp() {
        return VitaProviderKt.isEnabled(this);
    }

    @Override
    public boolean removeFoundation() {
        return VitaProviderKt.isRemoveFoundationEnabled(this);
    }

    @Override
    public String providerHost() {
        return VitaProviderKt.getHost(this);
    }

    @Override
    public String provideWebCompId() {
        return VitaProviderKt.getPackageName(this);
    }

    @Override
    public IConfigCenter provideConfigCenter() {
        return VitaProviderKt.getConfigCenter(this);
    }

    @Override
    public IForeground provideForeground() {
        return VitaProviderKt.createForeground(this);
    }

    @Override
    public String manualFetchApi() {
        return VitaProviderKt.getQueryPath(this);
    }

    @Override
    public ErrorReporter provideErrorReporter() {
        return VitaProviderKt.getErrorReporter(this);
    }

    @Override
    public LowPower provideLowPower() {
        return VitaProviderKt.getLowPower(this);
    }

    @Override
    public VitaManager.IVitaReporter provideVitaReporter() {
        return VitaProviderKt.getReporter(this);
    }
}
