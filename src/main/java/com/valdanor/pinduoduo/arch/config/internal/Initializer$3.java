/*
 * On a broadcast announcing new AB data, logs it and asks the current remote config's AB provider
 * to refresh, but only when that provider is a StoreProvider; other provider types leave the
 * broadcast without effect.
 */
package com.valdanor.pinduoduo.arch.config.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.platform.arch.base.log.util.CoroutineUtils;
import app.platform.arch.config.remote.ConfigEntry;
import app.platform.arch.config.remote.internal.AbProvider;
import app.platform.arch.config.remote.internal.RemoteConfigImpl;
import app.platform.arch.config.remote.internal.provider.StoreProvider;

public final class Initializer$3 extends BroadcastReceiver {
    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {
        CoroutineUtils.tagLogger("RemoteConfig").i("accept update new ab broadcast");
        // ConfigEntry.current() must be a RemoteConfigImpl, or the cast throws ClassCastException.
        AbProvider abProvider = ((RemoteConfigImpl) ConfigEntry.current()).abProvider;
        if ((abProvider instanceof StoreProvider))
            ((StoreProvider) abProvider).refresh(null, null);
    }
}
