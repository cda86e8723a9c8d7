/*
 * Gathers the identity and build details that crash reports carry. buildReportParams puts them all
 * into one tag map, reading stored ids from KvStore, build and version data from AppInfo, the
 * device id, and the process and instrumentation names. The single-value getters read the same
 * sources one at a time. Channel and internal number are worked out by CommonUtil, which is handed
 * this provider.
 */
package app.crash.util;

import android.app.PddActivityThread;
import com.valdanor.pinduoduo.papm.util.DeviceInfoUtils;
import android.content.Context;

import androidx.annotation.NonNull;

import com.valdanor.tormero.report.crashlytics.PDDCrashHandler;
import com.valdanor.pinduoduo.appcore.app.AppInfo;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.crash.callback.CommonUtil;

import app.common.KvStore;
import app.obtedor.util.PapmUtils;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfoProvider implements com.valdanor.pinduoduo.crash.callback.DeviceInfoProvider {

    public final PDDCrashHandler crashHandler;

    public DeviceInfoProvider(PDDCrashHandler crashHandler) {
        this.crashHandler = crashHandler;
    }

    @Override
    public Map<String, String> buildReportParams() {
        // The context is used only for its package name.
        Context context = CommandCommands.appContext;
        Map<String, String> defaultTags = new HashMap();

        // Each stored id defaults to "" when it was never saved.
        String mallId = KvStore.sDefault.getString("KV_MALL_ID", "");
        // The extra null check keeps a null stored value out of the map, so consumers always get a
        // string.
        defaultTags.put("mallId", mallId == null ? "" : mallId);

        String duoId = KvStore.sDefault.getString("KV_DUO_ID", "");
        defaultTags.put("duoId", duoId == null ? "" : duoId);

        String pddId = KvStore.sDefault.getString("KV_PDD_ID", "");
        defaultTags.put("pddId", pddId);
        defaultTags.put("gitRev", AppInfo.buildInfo.gitRev);
        defaultTags.put("deviceId", DeviceInfoUtils.getDeviceId(CommandCommands.application));
        defaultTags.put("appChannel", AppInfo.buildInfo.appChannel);
        defaultTags.put("versionName", AppInfo.getVersionName());
        // Every map value must be a String, so the numeric version code is converted;
        // getDetailVersionCode returns the same text.
        defaultTags.put("versionCode", String.valueOf(AppInfo.getVersionCode()));
        defaultTags.put("appPackageName", context.getPackageName());
        defaultTags.put("instrumentation", PddActivityThread.getInstrumentationName());
        defaultTags.put("processName", PddActivityThread.currentProcessName());
        defaultTags.put("market_model", PapmUtils.getMarketModel());
        return defaultTags;
    }

    public String getPddId() {
        return KvStore.sDefault.getString("KV_PDD_ID", "");
    }

    @Override
    public String getSessionId() {
        // The session id is the user-agent string that KvStore builds, not a separately stored id.
        return KvStore.buildUserAgent();
    }

    @Override
    @NonNull
    public String getDuoId() {
        String duoId = KvStore.sDefault.getString("KV_DUO_ID", "");
        // Falls back to "" so the @NonNull promise holds even if the store returns null.
        return duoId != null ? duoId : "";
    }

    @Override
    public String getChannel() {
        return CommonUtil.getPackageIdentifier(this);
    }

    @Override
    public String internalNo() {
        return CommonUtil.getInternalNo(this);
    }

    @Override
    public String getDetailVersionCode() {
        return String.valueOf(AppInfo.getVersionCode());
    }

    /** The id of this device, as the crash reports name it. */
    @Override
    public String getClientId() {
        return DeviceInfoUtils.getDeviceId(CommandCommands.application);
    }
}
