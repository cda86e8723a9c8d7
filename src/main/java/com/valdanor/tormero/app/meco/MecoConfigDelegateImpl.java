/*
 * Adapts the app's remote configuration, experiment and crash-reporting services to the Meco
 * kernel's config delegate. Config reads and listener registrations put "meco." in front of the
 * key before it reaches RemoteConfig, while experiment and flow-control reads pass the key
 * unchanged. Each Meco listener is wrapped in a ContentListener that is kept in a concurrent map
 * keyed by the Meco listener. To unregister, a caller must pass the same listener object and the
 * key it was registered under. Handled throwables are logged and handed to a worker thread for
 * upload.
 */
package com.valdanor.tormero.app.meco;

import android.text.TextUtils;

import com.android.meco.base.config.MecoConfigDelegate;
import com.android.meco.base.config.MecoConfigListener;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.apm.common.thread.PapmThreadPool;
import com.valdanor.pinduoduo.crash.plugin.CaughtExceptionUploader;
import com.valdanor.pinduoduo.crash.plugin.CrashPluginHelper;
import com.valdanor.pinduoduo.remoteconfig.ContentListener;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;

import lib.platform.base.log.LogUtils;

import java.util.concurrent.ConcurrentHashMap;

public class MecoConfigDelegateImpl implements MecoConfigDelegate {
    private static final String TAG = "MecoConfigDelegateImpl";
    private static final String MECO_CONFIG_GROUP_MECO = "meco";
    private static final String CONFIG_KEY_MECO_SDK_CONFIG = "sdk_config";
    /**
     * Fallback JSON that getConfig returns for the sdk_config key when the lookup yields null or
     * an empty string.
     */
    private static final String CONFIG_VALUE_MECO_SDK_CONFIG = "{\"component\":{\"initToReadCompDelay\":10000,\"verifyFullMd5Delay\":30000,\"verifyFullMd5Period\":604800000,\"autoReadComponentPeriod\":86400000}}";
    private static final String CONFIG_KEY_MECO_CONFIG_V2 = "enable_use_meco_config_v2";
    /**
     * Fallback JSON that getConfig returns for enable_use_meco_config_v2 when the lookup yields
     * null or an empty string.
     */
    private static final String CONFIG_VALUE_MECO_CONFIG_V2 = "{\"default\":{\"phone_brand_black_list\":[],\"phone_model_black_list\":[],\"android_sdk_support_config\":[{\"min\":21,\"max\":999}],\"meco_core_support_config\":[{\"sv_min\":\"0.0.56\",\"sv_max\":\"999.999.999\"}]}}";

    /**
     * Maps each Meco listener to the ContentListener registered on its behalf, so
     * unregisterListener can find that wrapper again; a concurrent map, so puts and removes need
     * no outside locking.
     */
    private final ConcurrentHashMap<MecoConfigListener, ContentListener> listenerMap = new ConcurrentHashMap<>();

    private static String getMecoKey(String key) {
        return "meco." + key;
    }

    @Override
    public String getConfig(String key, String defaultValue) {
        // The key is looked up with the prefix, e.g. "sdk_config" is read as "meco.sdk_config".
        String config = RemoteConfig.getInstance().getString(getMecoKey(key), defaultValue);
        if (config == null) {
            config = "";
        }
        // Null has been folded to empty above, so both cases reach the fallbacks; any key other
        // than the two known ones returns the empty string.
        if (TextUtils.isEmpty(config)) {
            if (CONFIG_KEY_MECO_CONFIG_V2.equals(key)) {
                config = CONFIG_VALUE_MECO_CONFIG_V2;
            } else if (CONFIG_KEY_MECO_SDK_CONFIG.equals(key)) {
                config = CONFIG_VALUE_MECO_SDK_CONFIG;
            }
        }
        return config;
    }

    @Override
    public String getMonikaExpValue(String key, String defaultValue) {
        // Unlike getConfig, experiment and flow-control keys are passed on without the "meco."
        // prefix.
        return RemoteConfig.getInstance().getExpValue(key, defaultValue);
    }

    @Override
    public boolean isFlowControl(String key, boolean def) {
        return RemoteConfig.getInstance().getBoolean(key, def);
    }

    @Override
    public boolean isMonikaFlowControl(String key, boolean def) {
        return RemoteConfig.getInstance().getBoolean(key, def);
    }

    @Override
    public void logHandledThrowable(Throwable e) {
        CrashPluginHelper crashPluginHelper = CrashPluginHelper.getInstance();
        if (e == null) {
            try {
                LogUtils.log("Papm.Crash.Plugin", "crashType:handled,logThrowable, e is null, return.");
            } catch (Throwable ignored) {
            }
        } else {
            // Captured on the calling thread before posting, so the uploader reports the thread
            // that handled the error rather than the worker thread.
            Thread thread = Thread.currentThread();
            // Failures while logging are swallowed so they cannot stop the upload below.
            try {
                LogUtils.log("Papm.Crash.Plugin", "crashType:handled,logThrowable: " + e.getMessage());
            } catch (Throwable ignored) {
            }
            ThreadHandler threadHandler = PapmThreadPool.getInstance().getWorkerPool();
            CaughtExceptionUploader uploader = new CaughtExceptionUploader(crashPluginHelper, e, thread, "handled", null);
            // upload at once when the crash plugin is ready, otherwise wait a moment
            long delay = crashPluginHelper.enabled ? 0L : 1500L;
            // For example, with the plugin not yet enabled, the upload runs 1500 ms later on the
            // worker pool's handler; once enabled, it is posted with no delay.
            threadHandler.handler.postDelayed(uploader, delay);
        }
    }

    @Override
    public void registerListener(String key, MecoConfigListener mecoConfigListener) {
        if (TextUtils.isEmpty(key)) {
            Logger.w(TAG, "registerListener: key can not be empty");
            return;
        }

        if (mecoConfigListener == null) {
            return;
        }

        ContentListener contentListener = new ContentListener() {
            @Override
            public void onContentChanged(final String key, final String oldValue, final String newValue) {
                // Only the new value is forwarded; the key and the old value are dropped.
                mecoConfigListener.onUpdate(newValue);
            }
        };

        // Registering the same listener object again replaces its map entry, so only the latest
        // wrapper can later be unregistered.
        listenerMap.put(mecoConfigListener, contentListener);

        RemoteConfig.getInstance().registerListener(getMecoKey(key), true, contentListener);
    }

    @Override
    public void unregisterListener(String key, MecoConfigListener listener) {
        if (TextUtils.isEmpty(key)) {
            Logger.w(TAG, "unregisterListener: key can not be empty");
            return;
        }

        if (listener == null) {
            return;
        }

        // Removing first means a second unregister call finds nothing and leaves RemoteConfig
        // alone; the key must match the one used at registration, because the map does not store
        // it.
        ContentListener listenerManaged = listenerMap.remove(listener);
        if (listenerManaged != null) {
            RemoteConfig.getInstance().unregisterListener(getMecoKey(key), listenerManaged);
        }
    }
}
