/*
 * Sets up the remote config library for this app and exposes it through the app's config and A/B
 * test interfaces. The constructor first installs a ConfigProvider that supplies client id, ABI
 * tag, stats reporting, MMKV-backed stores and build info, then takes the RemoteConfig instance
 * and triggers a refresh. Further refreshes run on login, on logout and on every move to
 * foreground or background; the login and logout ones run only in the main process. Reads such as
 * configuration, experiment values and flow-control flags go to that instance, and change
 * listeners are wrapped in forwarders tracked by callback hash code. Several interface methods
 * return fixed values or do nothing.
 */
package config.remote;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.ab.api.IAbTest;
import com.valdanor.core.log.Logger;
import com.valdanor.core.track.ITracker;
import com.valdanor.tormero.common.lifecycle.AppLifecycleManager;
import com.valdanor.tormero.services.usermanager.IUserManagerService;
import com.valdanor.tormero.services.usermanager.TokenStatus;
import com.valdanor.pinduoduo.arch.config.GlobalListener;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.arch.foundation.util.Functions;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.remoteconfig.ConfigProvider;
import com.valdanor.pinduoduo.remoteconfig.ConfigProviderUtils;
import com.valdanor.pinduoduo.remoteconfig.CallbackImpl;
import com.valdanor.pinduoduo.remoteconfig.ConfigStore;
import com.valdanor.pinduoduo.remoteconfig.ContentListener;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;
import com.valdanor.pinduoduo.remoteconfig.StatsSink;
import com.valdanor.pinduoduo.apollo.cost.ConfigUtils;
import com.valdanor.pinduoduo.remote.config.util.mmkv.MMKVBridge;
import com.valdanor.pinduoduo.secure.SecureNative;

import config.api.ConfigChangeListener;
import config.api.ConfigService;
import config.api.ConfigStatListener;
import config.api.ConfigVersionListener;
import exp.impl.AbTestFactory;
import exp.listener.AbChangeListener;
import exp.listener.AbTestListener;
import exp.listener.ExpKeyChangeListener;
import exp.listener.ExpValueProvider;
import report.params.CustomReportParams;
import app.common.KvStore;
import app.lifecycle.AppLifecycleAdapter;
import app.user.listener.TokenStatusListener;
import com.android.meco.base.utils.ProcessUtils;

import java.io.InputStream;
import java.security.Key;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * RemoteConfig代理
 */
public class RemoteConfigProxy implements AbTestFactory, IAbTest, ConfigService {
    private static final String TAG = "RemoteConfigProxy";
    /**
     * Set once in the constructor, after the provider is installed; every read and refresh goes
     * through it.
     */
    public final RemoteConfig config;
    /**
     * Filled by addAbChangeListener without duplicates; being copy-on-write, the list can be
     * changed from any thread while others iterate over it.
     */
    public final List<AbChangeListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Maps a ConfigChangeListener's hashCode to the forwarder registered for it, so
     * unregisterListener can hand the same forwarder object back to the config; there is one entry
     * per hash code, whatever the key.
     */
    public final ConcurrentHashMap<Integer, ConfigChangeForwarder> registeredListeners = new ConcurrentHashMap<Integer, ConfigChangeForwarder>();

    /**
     * The APK's architecture as ci.properties names it; empty until read.
     */
    public static String apkArch;


    public RemoteConfigProxy() {
        // Assigned first, before getInstance and refreshConfig run, so RemoteConfig.provider
        // already holds this implementation when either is called.
        RemoteConfig.provider = new ConfigProvider() {
            @Override
            public String getNameAt(int index) {
                return SecureNative.s(index);
            }

            @Nullable
            @Override
            public String getTag() {
                // Reports the ABI of the running process: arm64-v8a in a 64-bit process, otherwise
                // armeabi-v7a.
                return ProcessUtils.is64Process() ? "arm64-v8a" : "armeabi-v7a";
            }

            @Override
            public String getClientId() {
                // A missing key gives the empty default, and a null result is also turned into the
                // empty string, so callers never get null.
                String value = KvStore.getDefaultStore().getString("KV_DUO_ID", "");
                return value != null ? value : "";
            }

            @Override
            public String getConfigHost() {
                // No config host is configured; the fetchers use their default hosts.
                return "";
            }

            @Override
            public void reportStats(long id, @Nullable Map<String, String> tags, @Nullable Map<String, String> extras,
                                    @Nullable Map<String, Long> longFields) {
                // Builds report parameters from the four arguments as given, nulls included, and
                // submits them at once through the tracker.
                CustomReportParams.Builder builder = new CustomReportParams.Builder();
                builder.id = id;
                builder.tags = tags;
                builder.extras = extras;
                builder.longFields = longFields;
                CustomReportParams params = builder.build();
                ITracker.PMMReport().submit(params);
            }


            @NonNull
            @Override
            public Supplier<ConfigStore> supplierOf(@NonNull String name, boolean multiProcess) {
                // Each call builds a new supplier around the lambda; the MmkvConfigStore for this
                // name and mode is created by that lambda, not here.
                return Functions.cache(
                        () -> new MmkvConfigStore(name, multiProcess)
                );
            }

            @Nullable
            @Override
            public Map<String, String> getExtras() {
                // Returns a fresh empty map on every call, so this provider contributes no extras.
                return new HashMap<>();
            }

            @Override
            public void reportStatsLater(long id, @Nullable Map<String, String> tags, @Nullable Map<String, String> extras,
                                         @Nullable Map<String, Long> longFields) {
                // Same as reportStats: the report is built and submitted immediately, not
                // deferred.
                CustomReportParams.Builder builder = new CustomReportParams.Builder();
                builder.id = id;
                builder.tags = tags;
                builder.extras = extras;
                builder.longFields = longFields;
                CustomReportParams params = builder.build();
                ITracker.PMMReport().submit(params);
            }

            @NonNull
            @Override
            public StatsCallback getStatsCallback() {
                // A new CallbackImpl wrapping this provider is returned on each call.
                return new CallbackImpl(this);
            }

            // 从 assets 中的 ci.properties 读取 APK 架构，并缓存在 apkArch 中
            @Nullable
            @Override
            public String getBuildInfo() {
                Context context = Foundation.instance().app();
                // Reads the asset only while apkArch is empty. If ci.properties cannot be opened
                // or has no arch key, apkArch becomes the empty string and the next call tries the
                // asset again. Once a non-empty arch has been read, later calls return the cached
                // value.
                if (TextUtils.isEmpty(apkArch)) {
                    Properties properties = new Properties();
                    InputStream stream = null;
                    try {
                        stream = context.getResources().getAssets().open("ci.properties");
                        properties.load(stream);
                    } catch (Exception e) {
                        // A read failure is only logged; the empty Properties then yields the
                        // empty string below.
                        Logger.e("ProcessUtils", "getAPKArch error:" + e);
                    } finally {
                        CommandCommands.closeQuietly(stream);
                    }
                    // The assignment inside the log call fills apkArch before it is returned.
                    Logger.i("ProcessUtils", "getAPKArch :%s", apkArch = properties.getProperty("arch", ""));
                }
                return apkArch;
            }

            @NonNull
            @Override
            public StatsSink createStatsSink() {
                // An anonymous sink with no overrides, so every method keeps the StatsSink
                // interface's own behaviour.
                return new StatsSink() {
                };
            }

            @NonNull
            @Override
            public Info createDefaultConfig() {
                // A fixed default config info, built anew on each call.
                return new Info("05202", "052", "duoduojinbao_Android");
            }

            @Override
            public long getLastUpdate() {
                // Both timestamps are reported as zero.
                return 0;
            }

            @Override
            public long getUpdateTime() {
                return 0;
            }

            @Override
            public void setExtras(Map map) {
                // Applying extras is left to the library helper, which receives this provider and
                // the map.
                ConfigProviderUtils.applyExtras(this, map);
            }
        };
        config = RemoteConfig.getInstance();
        refreshConfig();
        // The global listener ignores both of its callbacks.
        config.addGlobalListener(new GlobalListener() {
            @Override
            public void onChanged() {
            }

            @Override
            public void onValueChanged(@Type int type, String key) {
            }
        });
        // 读取密钥字段，触发密钥类的初始化
        Key key = ConfigUtils.aesKey;
        // Token listeners are registered only in the main process, so login and logout trigger a
        // refresh only there. The lifecycle listener below is added in any process that builds
        // this proxy.
        if (MMKVBridge.isMainProcess) {
            IUserManagerService.getService().registerUserStatusListener(new TokenStatusListener() {
                @Override
                public void onTokenUpdated(@NonNull TokenStatus tokenStatus) {
                    Logger.i(TAG, "onLogin");
                    refreshConfig();
                }

                @Override
                public void onTokenCleared(@NonNull TokenStatus tokenStatus) {
                    Logger.i(TAG, "onLogout");
                    refreshConfig();
                }
            });
        }
        AppLifecycleManager.INSTANCE.addListener(new AppLifecycleAdapter() {
            @Override
            public void onAppBackground() {
                // The log text names the new foreground state: false here on going to background,
                // true in onAppFront; a refresh follows either way.
                Logger.i(TAG, "onAppForeground false");
                refreshConfig();
            }

            @Override
            public void onAppFront() {
                Logger.i(TAG, "onAppForeground true");
                refreshConfig();
            }
        });
    }

    @Override
    public void addAbChangeListener(@NonNull AbChangeListener listener) {
        // The contains check, which compares with equals, keeps each listener in the list at most
        // once, so adding it twice leaves one entry.
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public ExpValueProvider getExpProvider() {
        // Returns a new provider on each call; it reads experiment values from config at the time
        // of each lookup.
        return new ExpValueProvider() {
            @Override
            public String getExpValue(String key, String defaultValue) {
                return config.getExpValue(key, defaultValue);
            }
        };
    }

    /**
     * 立即更新配置
     */
    public void refreshConfig() {
        Logger.i(TAG, "explicitUpdate");
        // Runs the three config calls in this fixed order each time: once from the constructor,
        // and again on login, logout, foreground and background.
        config.checkTimerQueryAll();
        config.refresh();
        config.checkTimerQuery();

    }

    @Override
    public String getConfiguration(@NonNull String key, @Nullable String defaultVal) {
        return config.getString(key, defaultVal);
    }

    @Override
    public String getExpTagByPageSn(String pageSn) {
        // Wraps the page id in a one-entry map under page_sn, so a page sn of x gives the same
        // result as getExpTagForTrack with {page_sn=x}.
        return config.getExpTagForTrack(Collections.singletonMap("page_sn", pageSn));
    }

    @Override
    public String getExpTagForTrack(@NonNull Map<String, String> expTags) {
        return config.getExpTagForTrack(expTags);
    }

    @Override
    public String getExpValue(String key, String defaultVal) {
        return config.getExpValue(key, defaultVal);
    }

    @Override
    public boolean isFlowControl(@NonNull String flowControlKey, boolean defaultFlowControl) {
        // A flow-control key is read as a boolean config value, falling back to the given default.
        return config.getBoolean(flowControlKey, defaultFlowControl);
    }

    @Override
    public boolean isUpdatedCurrentProcess(int minVersion) {
        return config.isUpdated(minVersion);
    }

    @Override
    public boolean registerListener(@Nullable String key, @NonNull ConfigChangeListener callback) {
        // Registration is keyed only by callback.hashCode(), not by key. Registering the same
        // callback for a second key returns false, and so does a different callback whose hash
        // code matches one already stored.
        if (registeredListeners.get(callback.hashCode()) != null) {
            return false;
        }
        // The new forwarder is stored before the config call so that unregisterListener can later
        // find this exact object.
        ConfigChangeForwarder listener = new ConfigChangeForwarder(callback);
        registeredListeners.put(callback.hashCode(), listener);
        return config.registerListener(key, true, listener);
    }

    @Override
    public void removeAbChangeListener(@NonNull AbChangeListener listener) {
        if(listener != null) {
            listeners.remove(listener);
        }
    }

    @Nullable
    @Override
    public Boolean tryGetAbValue(@NonNull String key, boolean defaultValue) {
        // Ignores the key and always returns the given default boxed as a Boolean, never null.
        return defaultValue;
    }

    @Override
    public boolean unregisterListener(@Nullable String key, @NonNull ConfigChangeListener callback) {
        // The null check comes first, so a null callback returns false before hashCode is called.
        if (callback == null || registeredListeners.get(callback.hashCode()) == null) {
            return false;
        } else {
            ContentListener listener = registeredListeners.get(callback.hashCode());
            if (listener == null) {
                return false;
            }
            // The map entry is removed before the config call, whatever that call returns; the key
            // given here is passed on to the config unchanged.
            registeredListeners.remove(callback.hashCode());
            return config.unregisterListener(key, listener);
        }
    }

    @Override
    public IAbTest getAbTest() {
        // This object serves as its own IAbTest.
        return this;
    }

    @Override
    public boolean getGrayValue(@NonNull String key, boolean defaultValue) {
        // Always false, whatever the key or default.
        return false;
    }

    @Nullable
    @Override
    public String getTag(@NonNull String key) {
        // Always null for any key.
        return null;
    }

    @Override
    public void registerConfigStatListener(@NonNull ConfigStatListener configStatListener) {

    }

    @Override
    public void registerConfigVersionListener(@NonNull ConfigVersionListener configVersionListener) {

    }

    @Override
    public boolean staticRegisterABChangeListener(@NonNull String s, boolean b, @NonNull AbTestListener abTestListener) {
        return false;
    }

    @Override
    public void staticRegisterExpKeyChangedListener(@NonNull String s, boolean b, @NonNull ExpKeyChangeListener expKeyChangeListener) {

    }

    @Override
    public void staticRegisterGlobalListener(@NonNull com.valdanor.core.ab.api.GlobalListener listener) {

    }

    @Override
    public boolean staticRegisterListener(@NonNull String s, boolean b, @NonNull ConfigChangeListener configChangeListener) {
        return false;
    }

    @Override
    public boolean staticUnRegisterABChangeListener(@NonNull String s, @NonNull AbTestListener abTestListener) {
        return false;
    }

    @Override
    public void staticUnRegisterExpKeyChangeListener(@NonNull String s, @NonNull ExpKeyChangeListener expKeyChangeListener) {

    }

    @Override
    public void staticUnRegisterGlobalListener(@NonNull com.valdanor.core.ab.api.GlobalListener listener) {

    }

    @Override
    public boolean staticUnregisterListener(@NonNull String s, @NonNull ConfigChangeListener configChangeListener) {
        return false;
    }

    @Override
    public void unRegisterConfigStatListener(@NonNull ConfigStatListener configStatListener) {

    }

    @Override
    public void unRegisterConfigVersionListener(@NonNull ConfigVersionListener configVersionListener) {

    }


}
