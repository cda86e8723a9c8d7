/*
 * Process-wide cache of device facts for crash reports: device id, internal number, device model,
 * a debug flag and a root state. The id, internal number and model are filled lazily on first read
 * from the core's application and config provider, while refresh overwrites the model, number and
 * debug flag and sets the root state. Until refresh has set the two flags, isDebuggable and
 * isRooted recompute their answer on every call without storing it.
 */
package com.valdanor.pinduoduo.crash.info;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;


import com.valdanor.pinduoduo.papm.core.PapmCore;
import com.valdanor.pinduoduo.crash.callback.DeviceInfoProvider;
import com.valdanor.pinduoduo.papm.util.DeviceInfoUtils;
import com.valdanor.pinduoduo.papm.util.CommonUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceInfoCache {

    public volatile static DeviceInfoCache instance;

    /**
     * Double-checked lazy creation; because instance is volatile, a thread that sees it non-null
     * also sees a fully constructed object.
     */
    public static DeviceInfoCache getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized(DeviceInfoCache.class) {
            if (instance != null) {
                return instance;
            }
            instance = new DeviceInfoCache();
        }
        return instance;
    }

    public DeviceInfoCache() {
        new ConcurrentHashMap<String, String>();
    }
    public String deviceId;
    public String internalNo;
    public String deviceModel;
    /**
     * 设备是否root
     * -1，未检测; 0，没有；1，已经Root;
     */
    public int rootState = -1;
    /**
     * debug
     * -1，未设置; 0，false；1，true;
     */
    public int debugFlag = -1;

    @NonNull
    public String getDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            // A null or empty result is fetched again on the next call.
            deviceId = DeviceInfoUtils.getDeviceId(PapmCore.getInstance().application);
        }
        return deviceId;
    }
    @NonNull
    public String getInternalNo() {
        if (TextUtils.isEmpty(internalNo)) {
            DeviceInfoProvider provider = PapmCore.getInstance().config;
            if (provider != null) {
                internalNo = provider.internalNo();
            } else {
                // Used when no config provider is set; it is cached like a provider answer, so a
                // provider set later is not consulted until refresh runs.
                internalNo = "1000000000004";
            }
        }
        return internalNo;
    }
    public String getDeviceModel() {
        // "unknown" is treated as missing, in any case. The provider must be set.
        if (TextUtils.isEmpty(deviceModel) || "unknown".equalsIgnoreCase(deviceModel)) {
            DeviceInfoProvider provider = PapmCore.getInstance().config;
            deviceModel = provider.getClientId();
        }
        return deviceModel;
    }

    /**
     * Overwrites the debug, model and internal-number values unconditionally. The config provider
     * must be set.
     */
    public void refresh() {
        Application app = PapmCore.getInstance().application;
        DeviceInfoProvider provider = PapmCore.getInstance().config;
        debugFlag = CommonUtil.isDebuggable(app) ? 1 : 0;
        deviceModel = provider.getClientId();
        internalNo = provider.internalNo();
        // Root state is computed once: test-keys build, root traces, or a resolvable su binary
        if (DeviceInfoUtils.cachedFlag == null) {
            String tags = Build.TAGS;
            boolean rooted = true;
            if (!(tags != null && tags.contains("test-keys")) && !DeviceInfoUtils.isRooted()) {
                Process process = null;
                boolean suFound;
                try {
                    // Any line printed by which counts as su found; any exception, such as the
                    // binary being absent, counts as not found, and the process is destroyed
                    // either way.
                    process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
                    suFound = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine() != null;
                } catch (Throwable e) {
                    suFound = false;
                } finally {
                    if (process != null) {
                        process.destroy();
                    }
                }
                if (!suFound) {
                    rooted = false;
                }
            }
            DeviceInfoUtils.cachedFlag = rooted;
        }
        rootState = DeviceInfoUtils.cachedFlag ? 1 : 0;
    }

    public boolean isDebuggable() {
        if (debugFlag == -1) {
            boolean debug = CommonUtil.isDebuggable(PapmCore.getInstance().application);
            return debug;
        } else {
            return debugFlag == 1;
        }
    }

    /**
     * Before refresh, uses only the test-keys and DeviceInfoUtils checks and skips the su probe,
     * so it can answer false where refresh would record 1.
     */
    public boolean isRooted() {
        if (rootState == -1) {
            String tags = Build.TAGS;
            boolean rooted = (tags != null && tags.contains("test-keys")) || DeviceInfoUtils.isRooted();
            return rooted;
        } else {
            return rootState == 1;
        }
    }
}
