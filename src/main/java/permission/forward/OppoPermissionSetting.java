/*
 * Routes settings requests to the vendor's power, safety-center and notification apps, mostly by
 * explicit component with vendor-action fallbacks. The private TAG hides the inherited one, so
 * logs written here carry this class's tag while those from startActivityInternal keep the base
 * tag. Several screens receive the app's package and its app_name label through extras such as
 * pkgName, title, pkg_name and app_name.
 */
package permission.forward;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.media.session.PlaybackStateCompatApi21;

import androidx.annotation.RequiresApi;

import com.valdanor.core.log.Logger;
import com.valdanor.tormero.permission_setting.R;
import com.valdanor.pinduoduo.tracker.ImStrings;

public class OppoPermissionSetting extends BasePermissionSetting{

    private static final String TAG = "OppoPermissionSetting";

    /**
     * The power background screen receives the package and a display title. If it fails, the
     * powermanager action is tried, and only when that also fails does the method open the general
     * system settings page.
     */
    @Override
    public void forwardBackgroundRunSetting(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.coloros.oppoguardelf",
                "com.coloros.powermanager.fuelgaue.PowerAppsBgSetting"));
        intent.putExtra("pkgName", context.getPackageName());
        intent.putExtra("title", ImStrings.getString(R.string.app_name));
        intent.setPackage("com.coloros.oppoguardelf");
        Logger.i(TAG, "forwardPowerAppsBgSetting");
        if (startActivityInternal(context, intent)) {
            return;
        }

        intent = new Intent("com.coloros.action.powermanager");
        intent.setPackage("com.coloros.oppoguardelf");
        Logger.i(TAG,"forwardPowerManagerActivity");
        if (!startActivityInternal(context, intent)) {
            forwardSystemSetting(context);
        }
    }

    /**
     * Tries the startup app list component first and the permission top action second, returning
     * the second result directly with no further fallback.
     */
    @Override
    public boolean forwardAutoStartSetting(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.coloros.safecenter",
                "com.coloros.safecenter.startupapp.StartupAppListActivity"));
        intent.setPackage("com.coloros.safecenter");
        Logger.i(TAG, "forwardStartupAppListActivity");
        if (startActivityInternal(context, intent)) {
            return true;
        }

        intent = new Intent("com.oppo.safe.permission.PermissionTopActivity");
        intent.setPackage("com.coloros.safecenter");
        Logger.i(TAG, "forwardPermissionTopActivity");
        return  startActivityInternal(context, intent);
    }

    /**
     * Picks the package by SDK with a strict comparison: above O, meaning 27 and later, the first
     * package string is used; otherwise the second is used. On SDK 26, for example, the second is
     * still chosen.
     */
    @Override
    public boolean forwardSecurityCenter(Context context) {

        String packageString;
        Intent safeCenterIntent = new Intent();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            packageString = "com.coloros.phonemanager";
        } else {
            packageString = "com.coloros.safecenter";
        }
        safeCenterIntent.setAction("android.intent.action.MAIN");
        safeCenterIntent.addCategory("android.intent.category.LAUNCHER");

        int sdkInt = Build.VERSION.SDK_INT;
        // From M on, the intent stays a MAIN/LAUNCHER query limited to the chosen package. Below M
        // it is replaced by an explicit component named after the package plus .MainActivity,
        // which drops the action and category. On SDK 22, for example, it targets the older
        // package's MainActivity.
        if (sdkInt < Build.VERSION_CODES.M) {
            safeCenterIntent = new Intent();
            String safeCenterActivityString = packageString + ".MainActivity";
            ComponentName component = new ComponentName(packageString, safeCenterActivityString);
            safeCenterIntent.setComponent(component);
        }
        safeCenterIntent.setPackage(packageString);
        Logger.i(TAG, "jumpSecurityCenter");
        return startActivityInternal(context, safeCenterIntent);
    }

    /**
     * Checks the vendor permission detail action and, when it resolves, hands it to
     * startActivityInternal, which checks again. Otherwise it targets an explicit permission list
     * component with the package under packageName. Neither start result is used, so a failure
     * opens nothing and is only logged.
     */
    @Override
    public void forwardAppPermissionManage(Context context) {
        Intent localIntent = new Intent();
        localIntent.setAction("oppo.intent.action.PERMISSION_APP_DETAIL");
        localIntent.addCategory("android.intent.category.LAUNCHER");
        localIntent.putExtra("packageName", context.getPackageName());
        if (PlaybackStateCompatApi21.canResolveExportedActivity(context, localIntent)) {
            startActivityInternal(context, localIntent);
        } else {    //跳转应用详情
            localIntent = new Intent();
            localIntent.putExtra("packageName", context.getPackageName());
            localIntent.setComponent(new ComponentName("com.oneplus.security", "com.oneplus.security.oppermission.OPPermissionAppPermListActivity"));
            startActivityInternal(context, localIntent);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean forwardAppNotification(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.coloros.notificationmanager",
                "com.coloros.notificationmanager.AppDetailPreferenceActivity"));
        intent.putExtra("pkg_name", context.getPackageName());
        intent.putExtra("app_name", ImStrings.getString(R.string.app_name));
        intent.setPackage("com.coloros.notificationmanager");
        Logger.i(TAG, "forwardAppNotificationSetting");
        return startActivityInternal(context, intent);
    }

    /**
     * Targets the vendor recents component instead of the system UI one; returns null when
     * canResolveExportedActivity rejects it.
     */
    @Override
    public Intent getRecentAppIntent(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.coloros.recents", "com.coloros.recents.RecentsActivity"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        if (!PlaybackStateCompatApi21.canResolveExportedActivity(context, intent)) {
            Logger.e(TAG, "getRecentAppIntent cannot find activity match intent(%s)", intent);
            return null;
        }
        return intent;
    }
}
