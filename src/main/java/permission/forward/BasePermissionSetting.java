/*
 * Opens Android settings screens for the running app by building intents and handing them to
 * startActivityInternal. That method returns false when canResolveExportedActivity rejects the
 * intent or when starting it throws, so callers can chain fallbacks on the boolean.
 * Vendor-specific screens are left to subclasses. Here the background-run, auto-start and
 * security-center hooks only log, and permission management falls back to the app detail page.
 * Recent apps are reached either through an intent from getRecentAppIntent, which the caller must
 * start, or by toggling the status bar service through reflection.
 */
package permission.forward;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.session.PlaybackStateCompatApi21;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.valdanor.core.log.Logger;
import com.valdanor.tormero.permission_setting.SettingType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import permission.check.PermissionChecker;

public class BasePermissionSetting implements PermissionChecker {

    protected static final String TAG = "NativePermissionSetting";

    /**
     * Static and mutable, so it is shared by every instance and subclass. The static block fills
     * it once, at class load, with nine setting types.
     */
    static public List<SettingType> supportedSettings = new ArrayList<>();

    static {
        supportedSettings.add(SettingType.HOMEPAGE);
        supportedSettings.add(SettingType.NOTIFICATION_SETTING);
        supportedSettings.add(SettingType.AUTO_START);
        supportedSettings.add(SettingType.BACKGROUND_RUN_SETTING);
        supportedSettings.add(SettingType.APP_DETAIL);
        supportedSettings.add(SettingType.WIFI_SETTING);
        supportedSettings.add(SettingType.NOTIFICATION_LISTENER);
        supportedSettings.add(SettingType.APP_PERMISSION_MANAGE);
        supportedSettings.add(SettingType.ALERT_WINDOW);
    }

    /**
     * No screen is opened by default; unless a subclass overrides this, callers get only an error
     * log.
     */
    @Override
    public void forwardBackgroundRunSetting(Context context) {
        Logger.e(TAG, "forwardBackgroundRunSetting not support");
    }

    @Override
    public boolean forwardAutoStartSetting(Context context) {
        Logger.e(TAG, "forwardAutoStartSetting not support");
        return false;
    }

    @Override
    public boolean forwardSecurityCenter(Context context) {
        Logger.w(TAG, "forwardSecurityCenter not support");
        return false;
    }

    @Override
    public void forwardAppPermissionManage(Context context) {
        // By default this opens the app's system detail page. Subclasses replace it with
        // vendor permission screens.
        forwardAppDetailActivity(context);
    }

    public boolean forwardAllAppNotification(Context context) {
        Intent intent = new Intent();
        intent.setAction("android.settings.ALL_APPS_NOTIFICATION_SETTINGS");
        Logger.i(TAG, "forwardSystemNotificationSetting ");
        return startActivityInternal(context, intent);
    }


    /**
     * Targets this app's own detail page through a package: URI built from the context's package
     * name. The start result is discarded, so callers cannot tell whether the page opened.
     */
    public void forwardAppDetailActivity(Context context) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        Logger.i(TAG, "forwardAppDetailActivity ");
        startActivityInternal(context, intent);
    }


    /**
     * The package is set under both the app_package/app_uid pair and the
     * android.provider.extra.APP_PACKAGE key, so the notification screen finds it whichever extra
     * names it reads.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean forwardAppNotification(Context context) {

        Logger.i(TAG, "forwardAppNotificationSetting");
        Intent intent = new Intent();
        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.putExtra("app_package", context.getPackageName());
        intent.putExtra("app_uid", context.getApplicationInfo().uid);
        intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
        Logger.i(TAG, "forwardAppNotificationSetting ");
        return startActivityInternal(context, intent);
    }

    /**
     * 跳到系统设置通知
     */
    public boolean forwardSystemNotification(Context context) {
        Intent intent = new Intent();
        intent.setAction("android.settings.NOTIFICATION_SETTINGS");
        Logger.i(TAG, "forwardSystemNotificationSetting ");
        return startActivityInternal(context, intent);
    }

    public void forwardSystemSetting(Context context) {
        Intent intent = new Intent();
        intent.setAction("android.settings.SETTINGS");
        Logger.i(TAG, "forwardSystemSetting");
        startActivityInternal(context, intent);
    }

    /**
     * Builds the recents intent but does not start it. Returns null when
     * canResolveExportedActivity rejects it, so callers must check for null before use.
     */
    public Intent getRecentAppIntent(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.systemui", "com.android.systemui.recents.RecentsActivity"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        if (!PlaybackStateCompatApi21.canResolveExportedActivity(context, intent)) {
            Logger.e(TAG, "getRecentAppIntent cannot find activity match intent(%s)", intent);
            return null;
        }
        return intent;
    }

    /**
     * Looks up the hidden ServiceManager by reflection and fetches the statusbar binder. It wraps
     * the binder through asInterface on the first class returned by getClasses() of the
     * descriptor's class, then calls toggleRecentApps. Any Throwable along the way is logged and
     * yields false.
     */
    public boolean showRecentAppsByReflect() {
        boolean isOk = false;
        try {
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            Method getService = serviceManager.getMethod("getService", String.class);
            IBinder retbinder = (IBinder) getService.invoke(serviceManager,
                    "statusbar");
            Class<?> statusBarClass = Class.forName(retbinder.getInterfaceDescriptor());
            Object statusbarObject = statusBarClass.getClasses()[0].getMethod("asInterface",
                    IBinder.class).invoke(null, new Object[]{retbinder});
            Method clearAll = statusBarClass.getMethod("toggleRecentApps");
            clearAll.setAccessible(true);
            clearAll.invoke(statusbarObject);
            isOk = true;
        } catch (Throwable e) {
            Logger.e(TAG, "showRecentlyAppByReflect error", android.util.Log.getStackTraceString(e));
        }
        return isOk;
    }

    /**
     * Checks resolvability first, so a missing screen returns false without throwing. It then adds
     * NEW_TASK, which a non-Activity context needs for startActivity, together with MULTIPLE_TASK.
     * The flags are written into the caller's intent object. Any exception from startActivity is
     * logged and reported as false.
     */
    public boolean startActivityInternal(Context context, Intent intent) {
        if (!PlaybackStateCompatApi21.canResolveExportedActivity(context, intent)) {
            Logger.e(TAG, "startActivityInternal cannot find activity match intent(%s)", intent);
            return false;
        }

        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            context.startActivity(intent);
            Logger.i(TAG, "startActivityInternal success");
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "startActivityInternal error", android.util.Log.getStackTraceString(e));
            return false;
        }
    }

}
