/*
 * Reads the last startup report time, in seconds, from JsonSharedPreferences and stops early only
 * if that time is later than now. Otherwise it gathers device, build, network and identity fields
 * into one parameter map, along with a small header map. It wraps both in a ReportRunnable, which
 * runs either on the caller's thread or on PapmThreadPool. Afterwards it stores the current time
 * in seconds and passes the launch type and a first-launch flag to the listener.
 */
package com.valdanor.pinduoduo.lifecycle;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.media.session.PlaybackStateCompatApi21;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.apm.common.thread.PapmThreadPool;
import com.valdanor.pinduoduo.appcore.app.AppInfo;
import com.valdanor.pinduoduo.papm.core.JsonSharedPreferences;
import com.valdanor.pinduoduo.papm.core.PapmCore;
import com.valdanor.pinduoduo.crash.callback.DeviceInfoProvider;
import com.valdanor.pinduoduo.crash.info.DeviceInfoCache;
import com.valdanor.pinduoduo.papm.util.CommonUtil;

import java.util.HashMap;

import app.obtedor.util.PapmUtils;
import app.crash.util.ReportRunnable;
import app.util.StringHelper;
import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

/**
 * Builds and sends one startup report with device, network and version fields, then stores the
 * time of the report and tells the launch listener.
 */
public final class StartUpReporter {

    /**
     * 上报启动信息
     *
     * @param launchListener 启动回调
     * @param startType      启动方式
     * @param sendStream     是否在当前线程直接上报
     */
    public static void reportStartUp(LaunchListener launchListener,
                                     final String startType,
                                     boolean sendStream) {
        final DeviceInfoProvider config = PapmCore.getInstance().config;
        // A stored value of 0, which is the default, means no report time was ever saved.
        final long lastUsageTime = ((JsonSharedPreferences) PapmCore.getInstance().getSharedPreferences())
                .getLong("lastStartUpReportTime", 0);
        // Both values are in seconds, so the early return only happens when the stored time is
        // later than now. For example, stored 1000 and now 900 gives -100 and returns; stored 900
        // and now 1000 gives 100 and goes on.
        if (System.currentTimeMillis() / 1000 - lastUsageTime < 0) {
            PapmUtils.logInfo("Papm.Crash.Plugin.Callback", "startUp report too frequent, return.");
            return;
        }

        // The same config object is cast to a second provider type. It must implement both, and it
        // must be non-null for getSessionId below, since these lines are not inside a try.
        final app.crash.util.DeviceInfoProvider provider = (app.crash.util.DeviceInfoProvider) PapmCore.getInstance().config;

        final String appVersion = AppInfo.getVersionName();
        final String channelid = PlaybackStateCompatApi21.getChannel();
        final String sessionId = provider.getSessionId();
        // The map starts with the app_id entry, and every field below is added to it.
        final HashMap<String, String> reportParams =
                StringHelper.singletonMap("app_id", "91");
        reportParams.put("brand", CommonUtil.getBrand());
        reportParams.put("channel", channelid);
        reportParams.put("cpu_arch", Build.CPU_ABI);
        reportParams.put("manufacturer", Build.MANUFACTURER);
        reportParams.put("model", Build.MODEL);

        String network;
        Application application = PapmCore.getInstance().application;

        // The service lookup is skipped when there is no application, and a lookup that throws is
        // printed. Either way a null here leads to NON_NETWORK.
        Object connectivityService = null;
        if (application != null) {
            try {
                connectivityService = SensitiveApi.getSystemService(application,
                        Context.CONNECTIVITY_SERVICE);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) connectivityService;
        NetworkInfo info = null;
        if (connectivityManager == null) {
            network = "NON_NETWORK";
        } else {
            try {
                // If this call throws, info stays null and the network is reported as NON_NETWORK.
                info = connectivityManager.getActiveNetworkInfo();
            } catch (Throwable e) {
                PapmUtils.logWarnWithThrowable("Papm.NetUtils", "", e);
            }
            // The checks go in this order: no active network, then Wi-Fi, then a mobile extra-info
            // name matched without regard to case, then plain MOBILE.
            if (info == null) {
                network = "NON_NETWORK";
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                network = "WIFI";
            } else if (SensitiveApi.getExtraInfo(info) != null) {
                // Each branch looks up the extra info again. A value such as "CMNET" matches the
                // cmnet branch and is stored in lower case.
                if ("uninet".equalsIgnoreCase(SensitiveApi.getExtraInfo(info))) {
                    // uninet
                    network = "uninet";
                } else if ("uniwap".equalsIgnoreCase(SensitiveApi.getExtraInfo(info))) {
                    // uniwap
                    network = "uniwap";

                } else if ("3gwap".equalsIgnoreCase(SensitiveApi.getExtraInfo(info))) {
                    // 3gwap
                    network = "3gwap";
                } else if ("3gnet".equalsIgnoreCase(SensitiveApi.getExtraInfo(info))) {
                    // 3gnet
                    network = "3gnet";
                } else if ("cmwap".equalsIgnoreCase(SensitiveApi.getExtraInfo(info))) {
                    network = "cmwap";
                } else if ("cmnet".equalsIgnoreCase(SensitiveApi.getExtraInfo(info))) {
                    network = "cmnet";
                } else if ("ctwap".equalsIgnoreCase(SensitiveApi.getExtraInfo(info))) {
                    network = "ctwap";
                } else if ("ctnet".equalsIgnoreCase(SensitiveApi.getExtraInfo(info))) {
                    network = "ctnet";
                } else if ("LTE".equalsIgnoreCase(SensitiveApi.getExtraInfo(info))) {
                    network = "LTE";
                } else {
                    // An extra-info value that matches none of the names above is reported as
                    // MOBILE.
                    network = "MOBILE";
                }
            } else {
                // A non-Wi-Fi network with no extra info is also reported as MOBILE.
                network = "MOBILE";
            }
        }

        reportParams.put("network", network);
        reportParams.put("os_version", Build.VERSION.RELEASE);
        reportParams.put("rom", Build.DISPLAY);
        reportParams.put("ua", sessionId);
        reportParams.put("app_version", appVersion);
        reportParams.put("internal_no", DeviceInfoCache.getInstance().getInternalNo());
        reportParams.put("root_flag", String.valueOf(DeviceInfoCache.getInstance().isRooted()));
        reportParams.put("device_id", DeviceInfoCache.getInstance().getDeviceId());
        reportParams.put("uid", provider.getDuoId());

        final DeviceInfoProvider reportProvider =
                PapmCore.getInstance().config;
        HashMap<String, String> headers = new HashMap<>();
        // reportProvider reads the same config as above, so the headers stay empty only when that
        // config is null.
        if (reportProvider != null) {
            headers.put("app_id", "91");
            headers.put("phone_type", Build.MODEL);
            headers.put("primary_os_version", String.valueOf(Build.VERSION.SDK_INT));
        }

        // The launch type is added last, after all device and network fields.
        reportParams.put("launch_type", startType);

        // Errors from building or running the report, or from handing it to the pool, are caught
        // and logged. The code below still runs, so the report time is saved and the listener is
        // called even when the report fails.
        ReportRunnable reportRunnable = null;
        try {
            reportRunnable = new ReportRunnable((app.crash.util.DeviceInfoProvider) config, 10332L, headers,
                    reportParams, null);
            // When sendStream is true, the report runs on the caller's thread and this method
            // waits for it; otherwise it is queued on the pool.
            if (sendStream) {
                reportRunnable.run();
            } else {
                PapmThreadPool.getInstance().execute(reportRunnable);
            }
        } catch (Throwable e) {
            Logger.w("PDDCrashHandler", "report error", e);
        }
        PapmUtils.logInfo("Papm.Crash.Plugin.Callback", "reportUsageInfo");

        // 保存当前时间
        JsonSharedPreferences.JsonEditor editor =
                ((JsonSharedPreferences) PapmCore.getInstance().getSharedPreferences())
                        .editor;
        // The time is saved in seconds to match the check above, whether or not the upload worked.
        editor.putLong("lastStartUpReportTime",
                System.currentTimeMillis() / 1000);
        editor.apply();
        // No stored report time means no report was made before: this is the first launch.
        launchListener.onLaunch(startType, lastUsageTime == 0);
    }
}
