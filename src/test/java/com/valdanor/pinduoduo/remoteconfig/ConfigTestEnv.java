package com.valdanor.pinduoduo.remoteconfig;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.apollo.cost.ConfigUtils;
import com.valdanor.pinduoduo.apollo.internal.ConfigManager;
import com.valdanor.pinduoduo.apollo.internal.ErrorInfoHelper;
import com.valdanor.pinduoduo.apollo.internal.ListenerManager;
import com.valdanor.pinduoduo.arch.config.internal.util.UpdateToDate;
import com.valdanor.pinduoduo.arch.foundation.Environment;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.arch.foundation.util.Functions;
import com.valdanor.pinduoduo.config.dispatch.CvvChangeDispatcher;
import com.valdanor.pinduoduo.e.a.localcache.LocalConfigFile;
import com.valdanor.pinduoduo.e.a.settings.ConfigFacade;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.obtedor.util.PapmUtils;
import config.remote.MmkvConfigStore;

/**
 * Sets up the config part as the app joins it: Foundation, a provider whose stores are the
 * app's MMKV-backed ones, and fresh singletons for every test.
 */
public final class ConfigTestEnv {
    static final String[] STORES = {"mango-config", "mango-config-kv", "mango_ab", "mango_ab_exp",
            "exp_common_data", "base-support", "data_update_status", "exp_tag_report_time"};

    private ConfigTestEnv() {
    }

    /**
     * The app at version 6.12.0 in the test environment, with empty config stores and no config
     * singletons yet.
     */
    public static void start() {
        Application app = RuntimeEnvironment.getApplication();
        stop();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionName = "6.12.0";
        Foundation.init(app, () -> "test-device");
        Foundation.instance().environment().setEnv(Environment.Type.TEST);
        RemoteConfig.provider = new TestProvider();
        for (String store : STORES) {
            RemoteConfig.provider.supplierOf(store, true).get().clear();
        }
        restart();
    }

    /**
     * Forgets Foundation, which binds itself to the app of the test that first starts it.
     */
    public static void stop() {
        try {
            for (String name : new String[]{"INSTANCE", "appToolsImplInstance"}) {
                Field field = Foundation.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Drops every config singleton, as a new process start would; the stores keep their data.
     */
    public static void restart() {
        RemoteConfig.instance = null;
        ConfigSource.instance = null;
        ConfigFacade.instance = null;
        ConfigManager.sInstance = null;
        ListenerManager.sInstance = null;
        LocalConfigFile.instance = null;
        ErrorInfoHelper.sInstance = null;
        CvvChangeDispatcher.instance = null;
        UpdateToDate.instances.clear();
        PapmUtils.configSupplier = null;
        PapmUtils.eventDispatcher = null;
        ConfigUtils.cachedVersionName = null;
    }

    /**
     * Runs the main looper until the condition holds, failing after ten seconds.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        fail("condition not met in time");
    }

    /**
     * The app's provider without the device parts: MMKV stores by name, no reports sent.
     */
    static class TestProvider implements ConfigProvider {
        String clientId = "uid-1";

        @Override
        public String getNameAt(int idx) {
            return "";
        }

        @Override
        public String getTag() {
            return "";
        }

        @Override
        public long getLastUpdate() {
            return 0;
        }

        @Override
        public long getUpdateTime() {
            return 0;
        }

        @Override
        public String getClientId() {
            return clientId;
        }

        @Override
        public String getConfigHost() {
            return "";
        }

        @Override
        public void reportStats(long number, @Nullable Map<String, String> tags, @Nullable Map<String, String> tags2,
                                @Nullable Map<String, Long> tags3) {
        }

        @NonNull
        @Override
        public Supplier<ConfigStore> supplierOf(@NonNull String name, boolean sceneCache) {
            return Functions.cache(() -> new MmkvConfigStore(name, sceneCache));
        }

        @Override
        public Map<String, String> getExtras() {
            return null;
        }

        @Override
        public void reportStatsLater(long number, @Nullable Map<String, String> tags, @Nullable Map<String, String> tags2,
                                     @Nullable Map<String, Long> tags3) {
        }

        @NonNull
        @Override
        public StatsCallback getStatsCallback() {
            return new CallbackImpl(this);
        }

        @Override
        public String getBuildInfo() {
            return "";
        }

        @Override
        public void setExtras(@Nullable Map<String, String> extras) {
        }

        @NonNull
        @Override
        public StatsSink createStatsSink() {
            return new StatsSink() {
            };
        }

        @NonNull
        @Override
        public Info createDefaultConfig() {
            return new Info("05202", "052", "test_Android");
        }
    }
}
