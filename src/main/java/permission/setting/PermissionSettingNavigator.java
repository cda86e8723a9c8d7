/*
 * Opens system and vendor settings pages, or answers setting queries, through one process-wide
 * instance. The constructor picks a PermissionChecker strategy once from ROM checks, and
 * openSetting dispatches on SettingType to that strategy, mostly after casting it to
 * BasePermissionSetting. The return value is mixed: some types report whether their action worked,
 * most report true once an attempt was made, and null or unhandled types report false.
 */
package permission.setting;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PddSystemProperties;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.valdanor.core.log.Logger;
import com.valdanor.tormero.permission_setting.R;
import com.valdanor.tormero.permission_setting.SettingType;
import com.valdanor.pinduoduo.basekit.util.RomOsUtil;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.foundation.util.MeizuChecker;

import permission.check.PermissionChecker;
import permission.forward.BasePermissionSetting;
import permission.forward.HuaweiPermissionSetting;
import permission.forward.MeizuPermissionSetting;
import permission.forward.MiuiPermissionSetting;
import permission.forward.OppoPermissionSetting;
import permission.forward.SamsungPermissionSetting;
import permission.forward.VivoPermissionSetting;

import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

/**
 * 权限设置跳转
 */
public class PermissionSettingNavigator {

    /**
     * Fixed by the constructor; the casts to BasePermissionSetting in openSetting need the chosen
     * strategy to be one.
     */
    public PermissionChecker strategy;


    /**
     * The nested holder delays creating the instance until instance is first read, and JVM class
     * initialization makes that creation happen once.
     */
    public static class SingletonHolder {
        public static final PermissionSettingNavigator instance = new PermissionSettingNavigator();
    }

    private PermissionSettingNavigator() {
        // Checks run in order and the first match wins, so a device that matches several ROM tests
        // gets the earlier strategy.
        if (RomOsUtil.isOppo()) {
            strategy = new OppoPermissionSetting();
        } else if (RomOsUtil.isVivo()) {
            strategy = new VivoPermissionSetting();
        } else if (RomOsUtil.isHuawei()) {
            strategy = new HuaweiPermissionSetting();
        } else if (!TextUtils.isEmpty(PddSystemProperties.get("ro.miui.ui.version.name"))) {
            strategy = new MiuiPermissionSetting();
        } else if (RomOsUtil.isRom("FLYME") || MeizuChecker.isMeizuDevice) {
            strategy = new MeizuPermissionSetting();
        } else if (RomOsUtil.isRom("SAMSUNG")) {
            strategy = new SamsungPermissionSetting();
        } else {
            // supportedSettings is static, so the removals below apply to every
            // BasePermissionSetting user in the process, not just this strategy.
            strategy = new BasePermissionSetting();
            // Generic ROMs offer no vendor pages for these settings
            BasePermissionSetting.supportedSettings.remove(SettingType.BACKGROUND_RUN_SETTING);
            BasePermissionSetting.supportedSettings.remove(SettingType.AUTO_START);
            BasePermissionSetting.supportedSettings.remove(SettingType.SECURITY_CENTER_APP);
        }
    }


    public boolean openSetting(Context context, SettingType type) {
        // A null type is rejected with false before any strategy call.
        if (type == null) {
            return false;
        }
        if (type == SettingType.HOMEPAGE) {
            ((BasePermissionSetting) strategy).forwardSystemSetting(context);
        } else if (type == SettingType.AUTO_START) {
            // For AUTO_START the result comes from forwardAutoStartSetting rather than from opening a page.
            return strategy.forwardAutoStartSetting(context);
        } else if (type == SettingType.NOTIFICATION_SETTING) {
            BasePermissionSetting setting = (BasePermissionSetting) strategy;
            // Any throwable from the page attempts is logged and swallowed, and the method still
            // returns true.
            try {
                // Try each notification page in turn, falling back to the system settings
                if (!setting.forwardAppNotification(context) && !setting.forwardSystemNotification(context)
                        && !setting.forwardAllAppNotification(context)) {
                    setting.forwardSystemSetting(context);
                }
            } catch (Throwable e) {
                Logger.e("NativePermissionSetting", "forwardNotificationSetting error", Log.getStackTraceString(e));
            }
        } else if (type == SettingType.BACKGROUND_RUN_SETTING) {
            // Its result is ignored, and this type returns true.
            strategy.forwardBackgroundRunSetting(context);
        } else if (type == SettingType.RECENT_APP) {
            BasePermissionSetting setting = (BasePermissionSetting) strategy;
            // Reflection is tried first; the intent route runs only when it reports failure, and a
            // null intent or a failed start shows a short toast.
            if (!setting.showRecentAppsByReflect()) {
                Intent intent = setting.getRecentAppIntent(context);
                boolean started;
                if (intent == null) {
                    Logger.w("NativePermissionSetting", "showRecentlyAppWithIntent intent == null");
                    started = false;
                } else {
                    Logger.i("NativePermissionSetting", "showRecentlyAppWithIntent");
                    started = setting.startActivityInternal(context, intent);
                }
                if (!started) {
                    Toast.makeText(context, R.string.permission_setting_forward_forbid, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (type == SettingType.WIFI_SETTING) {
            BasePermissionSetting setting = (BasePermissionSetting) strategy;
            Intent intent = new Intent();
            intent.setAction("android.settings.WIFI_SETTINGS");
            Logger.i("NativePermissionSetting", "forwardWifiSetting");
            // The start result is discarded, so true is returned even if no WiFi settings screen
            // opened.
            setting.startActivityInternal(context, intent);
        } else if (type == SettingType.SECURITY_CENTER_APP) {
            // SECURITY_CENTER_APP returns whether the security centre page started.
            return strategy.forwardSecurityCenter(context);
        } else if (type == SettingType.APP_DETAIL) {
            ((BasePermissionSetting) strategy).forwardAppDetailActivity(context);
        } else if (type == SettingType.BATTERY_OPTIMIZATIONS_IGNORE) {
            // This type queries state instead of opening a page: it returns whether the app is
            // exempt from battery optimizations, and false below API 23.
            boolean ignoring = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    Application application = CommandCommands.application;
                    String packageName;
                    // Without the application object, a fixed package name is used for the query.
                    if (application == null) {
                        com.valdanor.pinduoduo.logger.Log.e("ApplicationContext",
                                "getPackageName, but sApplication is null, return the default packageName.");
                        packageName = "com.valdanor.merchant";
                    } else {
                        packageName = application.getPackageName();
                    }
                    // A logged ActivityNotFoundException leaves ignoring false.
                    ignoring = ((PowerManager) SensitiveApi.getSystemService(context, "power")).isIgnoringBatteryOptimizations(packageName);
                } catch (ActivityNotFoundException e) {
                    Logger.e("SystemPermissionCompat", "ignoringBatteryOptimizations", Log.getStackTraceString(e));
                }
            }
            return ignoring;
        } else if (type == SettingType.NOTIFICATION_LISTENER) {
            BasePermissionSetting setting = (BasePermissionSetting) strategy;
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            Logger.i("NativePermissionSetting", "forwardNotificationListenerSetting");
            // Returns whether the notification listener settings activity was started.
            return setting.startActivityInternal(context, intent);
        } else if (type == SettingType.APP_PERMISSION_MANAGE) {
            // The result of forwardAppPermissionManage is not used, and true is returned.
            strategy.forwardAppPermissionManage(context);
        } else if (type == SettingType.ALERT_WINDOW) {
            BasePermissionSetting setting = (BasePermissionSetting) strategy;
            Intent intent = new Intent();
            // Below API 23 no intent is started, yet true is still returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                intent.setAction("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                setting.startActivityInternal(context, intent);
            }
        } else {
            // Types with no branch here report false.
            return false;
        }
        return true;
    }


}
