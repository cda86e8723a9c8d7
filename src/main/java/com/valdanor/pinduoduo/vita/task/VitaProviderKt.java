/*
 * Supplies fixed defaults for IVitaProvider, and most methods ignore their provider argument. The
 * fixed answers are constants or null. fixLocalVersionChanged and removeFoundation read AB
 * experiments instead, and getHost derives the host from the registered provider's client
 * environment.
 */
package com.valdanor.pinduoduo.vita.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.ab.AbTest;
import com.valdanor.pinduoduo.arch.vita.IConfigCenter;
import com.valdanor.pinduoduo.arch.vita.IForeground;
import com.valdanor.pinduoduo.arch.vita.IVitaProvider;
import com.valdanor.pinduoduo.arch.vita.IVitaSecurity;
import com.valdanor.pinduoduo.arch.vita.VitaManager;
import com.valdanor.pinduoduo.arch.vita.client.VitaClient;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.dummy.DummyForeground;
import com.valdanor.pinduoduo.arch.vita.module.LowPower;
import com.valdanor.pinduoduo.arch.vita.reporter.ErrorReporter;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;

public final class VitaProviderKt {
    public static void bindVitaManager(IVitaProvider iVitaProvider, VitaManager vitaManager) {
    }

    public static boolean isDefaultFeatureEnabled(IVitaProvider iVitaProvider) {
        return true;
    }

    public static boolean fixLocalVersionChanged(IVitaProvider iVitaProvider) {
        // Passes true as the default to the AB lookup for this key.
        return AbTest.isTrue("vita_fix_local_version_changed_6760", true);
    }

    @NonNull
    public static IForeground getForeground(IVitaProvider iVitaProvider) {
        // A new DummyForeground on every call.
        return new DummyForeground();
    }

    @NonNull
    public static VitaClient.Env vitaClientEnv(IVitaProvider iVitaProvider) {
        // Always the ONLINE_PROD constant, whatever the provider.
        VitaClient.Env env = VitaClient.Env.ONLINE_PROD;
        return env;
    }

    public static boolean isOptionalFeatureEnabled(IVitaProvider iVitaProvider) {
        return false;
    }

    @NonNull
    public static String getHost(IVitaProvider iVitaProvider) {
        // Reads the environment from the provider in VitaContext, not from the argument. Ordinals
        // 2 and 3 select the second host, and every other ordinal selects the first.
        int ordinal = VitaContext.getVitaProvider().vitaClientEnv().ordinal();
        if (ordinal != 2 && ordinal != 3) {
            return "https://api.vendor.example";
        }
        return "https://api.partner.example";
    }

    @Nullable
    public static ErrorReporter getErrorReporter(IVitaProvider iVitaProvider) {
        return null;
    }

    @Nullable
    public static IVitaSecurity getVitaSecurity(IVitaProvider iVitaProvider) {
        return null;
    }

    @NonNull
    public static String getPackageName(IVitaProvider iVitaProvider) {
        return "com.valdanor.pinduoduo.web";
    }

    public static boolean isBaseFeatureEnabled(IVitaProvider iVitaProvider) {
        return true;
    }

    @NonNull
    public static String getManualQueryPath(IVitaProvider iVitaProvider) {
        return "/api/app/v1/component/manual/query";
    }

    public static boolean removeFoundation(IVitaProvider iVitaProvider) {
        // On only when the experiment value equals the string "true"; the default "false" keeps it
        // off.
        return CommandCommands.stringEquals(AbTest.optional().getExpValue("vita_remove_foundation_6510", "false"), "true");
    }

    @Nullable
    public static IConfigCenter getConfigCenter(IVitaProvider iVitaProvider) {
        return null;
    }

    @Nullable
    public static LowPower getLowPower(IVitaProvider iVitaProvider) {
        return null;
    }

    @Nullable
    public static VitaManager.IVitaReporter getVitaReporter(IVitaProvider iVitaProvider) {
        return null;
    }
}
