/*
 * Default IVitaProvider that fixes the manager type and forwards every other setting to helpers in
 * VitaProviderKt, passing itself so the helpers can consult this provider. VitaManager.get()
 * creates a subclass through its no-argument constructor and calls provideVitaManager with that
 * same instance. It later passes the resulting manager to onVitaLaunch. The remaining methods are
 * hooks that subclasses may override.
 */
package com.valdanor.pinduoduo.arch.vita;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.arch.vita.client.VitaClient;
import com.valdanor.pinduoduo.arch.vita.module.LowPower;
import com.valdanor.pinduoduo.arch.vita.reporter.ErrorReporter;
import com.valdanor.pinduoduo.vita.task.VitaProviderKt;

public abstract class VitaProvider implements IVitaProvider {

    /**
     * Final, so every provider built on this class yields a new VitaManagerImpl on each call,
     * constructed with the given provider.
     */
    @Override
    @NonNull
    public final VitaManager provideVitaManager(@NonNull IVitaProvider vitaProvider) {
        return new VitaManagerImpl(vitaProvider);
    }

    @Override
    public boolean isDebug() {
        // Off unless a subclass turns it on.
        return VitaProviderKt.isOptionalFeatureEnabled(this);
    }

    @Override
    public boolean isProcessStartByUser() {
        // Taken as started by the user unless a subclass knows the real launch cause.
        return VitaProviderKt.isDefaultFeatureEnabled(this);
    }

    @Override
    public boolean fixLocalVersionChanged() {
        return VitaProviderKt.fixLocalVersionChanged(this);
    }

    /**
     * Called by VitaManager.get() after the launch work is queued and before init, with a manager
     * that is not yet published as the instance.
     */
    @Override
    public void onVitaLaunch(VitaManager vitaManager) {
        VitaProviderKt.bindVitaManager(this, vitaManager);
    }

    @Override
    public IVitaSecurity provideVitaSecurity() {
        return VitaProviderKt.getVitaSecurity(this);
    }

    @Override
    public VitaClient.Env vitaClientEnv() {
        return VitaProviderKt.vitaClientEnv(this);
    }

    @Override
    public boolean optBackupComp() {
        return VitaProviderKt.isBaseFeatureEnabled(this);
    }

    @Override
    public boolean removeFoundation() {
        return VitaProviderKt.removeFoundation(this);
    }

    @Override
    public String providerHost() {
        return VitaProviderKt.getHost(this);
    }

    /**
     * The web component id is whatever the VitaProviderKt.getPackageName helper returns.
     */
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
        return VitaProviderKt.getForeground(this);
    }

    @Override
    public String manualFetchApi() {
        return VitaProviderKt.getManualQueryPath(this);
    }

    /**
     * Like the other providers here, the reporter is resolved on each call through the helper
     * rather than stored in this class.
     */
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
        return VitaProviderKt.getVitaReporter(this);
    }
}
