package com.valdanor.pinduoduo.reporting;

import android.app.Application;

import com.tencent.mmkv.MMKV;
import com.valdanor.core.config.Configuration;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.crash.plugin.CrashPluginHelper;
import com.valdanor.pinduoduo.papm.core.PapmCore;
import com.valdanor.tormero.report.crashlytics.PDDCrashHandler;

import java.io.File;

import app.common.KvStore;
import app.crash.util.DeviceInfoProvider;
import config.api.ConfigChangeListener;
import config.api.ConfigService;
import config.api.ConfigStatListener;
import config.api.ConfigVersionListener;

/**
 * The crash plugin set up as the app's start does it, with remote config naming a local server
 * as the crash and ANR report address.
 */
public class LocalCrashReports implements ConfigService {
    static volatile String url;

    public static void start(Application app, String reportUrl) {
        KvStore.sDefault = MMKV.mmkvWithID("crash_test", MMKV.MULTI_PROCESS_MODE);
        Foundation.init(app, () -> "test-device");
        PapmCore core = PapmCore.getInstance();
        core.application = app;
        core.packageName = app.getPackageName();
        core.config = new DeviceInfoProvider(PDDCrashHandler.Holder.instance);
        core.dataDir = app.getFilesDir() + File.separator + "papm";
        CrashPluginHelper.getInstance().pluginCallback = core.config;
        url = reportUrl;
        Configuration.getInstance().init(LocalCrashReports.class);
    }

    @Override
    public String getConfiguration(String key, String defValue) {
        return "apm.url_config".equals(key)
                ? "{\"releaseDemetonUrl\":\"" + url + "\",\"nonReleaseDemetonUrl\":\"" + url + "\"}" : defValue;
    }

    @Override public boolean registerListener(String key, ConfigChangeListener listener) { return false; }
    @Override public boolean staticRegisterListener(String key, boolean flag, ConfigChangeListener listener) { return false; }
    @Override public boolean unregisterListener(String key, ConfigChangeListener listener) { return false; }
    @Override public boolean staticUnregisterListener(String key, ConfigChangeListener listener) { return false; }
    @Override public void registerConfigVersionListener(ConfigVersionListener listener) { }
    @Override public void unRegisterConfigVersionListener(ConfigVersionListener listener) { }
    @Override public void registerConfigStatListener(ConfigStatListener listener) { }
    @Override public void unRegisterConfigStatListener(ConfigStatListener listener) { }
}
