/*
 * Sends settings requests to the vendor's permission manager, power and secure apps, and to vendor
 * activities hosted in the system UI package. Each step falls back to the next when
 * startActivityInternal returns false. The private TAG hides the inherited one, so logs here carry
 * this class's tag while those from startActivityInternal keep the base tag. Notification screens
 * depend on SDK level, and system notification settings use a vendor status bar screen instead of
 * the platform action.
 */
package permission.forward;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.media.session.PlaybackStateCompatApi21;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.valdanor.core.log.Logger;

public class VivoPermissionSetting extends BasePermissionSetting{

    private static final String TAG = "VivoPermissionSetting";

    /**
     * Tries the excessive power manager component first, then the power saving manager, then the
     * general system settings page. The method is void, so no result is reported.
     */
    @Override
    public void forwardBackgroundRunSetting(Context context) {
        Intent intent = new Intent("");
        intent.setComponent(new ComponentName("com.vivo.abe",
                "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity"));
        intent.setPackage("com.vivo.abe");
        Logger.i(TAG, "forwardPowerManagerActivity");
        if (startActivityInternal(context, intent)) {
            return;
        }

        intent = new Intent();
        intent.setComponent(new ComponentName("com.iqoo.powersaving",
                "com.iqoo.powersaving.PowerSavingManagerActivity"));
        intent.setPackage("com.iqoo.powersaving");
        Logger.i(TAG, "forwardPowerSavingManagerActivity");
        if (startActivityInternal(context, intent)) {
            return;
        }

        forwardSystemSetting(context);
    }

    /**
     * Runs in three stages: a start-up manager screen, then the permission tab screen, then the
     * security center. The first stage tries the newer component and, only when that does not
     * resolve, the older secure-app component. If the newer one resolves but fails to start, the
     * older one is skipped and control goes to the permission tab. hasStartUpActivity stays false
     * whenever neither start-up screen launches.
     */
    @Override
    public boolean forwardAutoStartSetting(Context context) {
        boolean hasStartUpActivity = false;

        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
        intent.setPackage("com.vivo.permissionmanager");
        if (PlaybackStateCompatApi21.canResolveExportedActivity(context, intent)) {
            Logger.i(TAG, "forwardStartUpManagerActivity");
            hasStartUpActivity = startActivityInternal(context, intent);
        } else {
            Logger.e(TAG, "forwardStartUpManagerActivity cannot find activity match intent(%s)", intent);
            intent = new Intent();
            intent.setComponent(new ComponentName("com.iqoo.secure",
                    "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"));
            intent.setPackage("com.iqoo.secure");
            // The older component is set to null when it does not resolve, and the null check
            // below then only logs.
            if (!PlaybackStateCompatApi21.canResolveExportedActivity(context, intent)) {
                Logger.e(TAG, "getLowStartUpManagerActivityIntent cannot find activity match intent(%s)", intent);
                intent = null;
            }
            if (intent != null) {
                Logger.i(TAG, "forwardStartUpManagerActivity");
                hasStartUpActivity = startActivityInternal(context, intent);
            } else {
                Logger.e(TAG, "forwardStartUpManagerActivity backupIntent == null");
            }
        }
        if (hasStartUpActivity) {
            return true;
        }

        intent = new Intent();
        intent.setComponent(new ComponentName("com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.PurviewTabActivity"));
        intent.setPackage("com.vivo.permissionmanager");
        // startActivityInternal also adds FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Logger.i(TAG, "forwardPurviewTabActivity");
        if (startActivityInternal(context, intent)) {
            return true;
        }

        return forwardSecurityCenter(context);
    }

    @Override
    public boolean forwardSecurityCenter(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.iqoo.secure",
                "com.iqoo.secure.MainGuideActivity"));
        intent.setPackage("com.iqoo.secure");
        Logger.i(TAG, "forwardSecurityCenter");
        return startActivityInternal(context, intent);
    }

    /**
     * Opens the per-app permission detail component with the package under packagename. There is
     * no fallback, and the start result is discarded.
     */
    @Override
    public void forwardAppPermissionManage(Context context) {
        Intent intent = new Intent();
        intent.putExtra("packagename", context.getPackageName());
        intent.setComponent(new ComponentName("com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"));
        startActivityInternal(context, intent);
    }

    /**
     * Chooses the activity by SDK: O and later use the channels screen, and N up to before O use
     * the ops details screen. Below N no name is set, so the method returns false before building
     * the component. SDK 25, for example, picks the ops details screen.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean forwardAppNotification(Context context) {
        int sdkInt = Build.VERSION.SDK_INT;
        Intent intent = new Intent();
        String settingsActivity = null;
        //android 8.0 API
        if (sdkInt >= Build.VERSION_CODES.O) {
            settingsActivity = "com.vivo.systemui.statusbar.notification.settings.channels.NotificationSettingsActivity";
        } else if (sdkInt >= Build.VERSION_CODES.N) {
            settingsActivity = "com.vivo.systemui.statusbar.notification.settings.NotificationOpsDetailsActivity";
        }
        if (TextUtils.isEmpty(settingsActivity)) {
            return false;
        }
        intent.setComponent(new ComponentName("com.android.systemui", settingsActivity));
        intent.putExtra("pkg", context.getPackageName());
        intent.setPackage("com.android.systemui");
        Logger.i(TAG,"forwardAppNotificationSetting");
        return startActivityInternal(context, intent);
    }

    /**
     * Replaces the platform notification settings action with a vendor status bar screen hosted in
     * system UI, and does not fall back to the inherited action.
     */
    @Override
    public boolean forwardSystemNotification(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.systemui",
                "com.vivo.systemui.statusbar.notification.settings.StatusbarSettingActivity"));
        intent.setPackage("com.android.systemui");
        Logger.i(TAG,"forwardSystemNotificationSetting");
        return startActivityInternal(context, intent);
    }

    /**
     * Uses the vendor slide-up recents component; returns null when it cannot be resolved.
     */
    @Override
    public Intent getRecentAppIntent(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.vivo.upslide", "com.vivo.upslide.recents.RecentsActivity"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        if (!PlaybackStateCompatApi21.canResolveExportedActivity(context, intent)) {
            Logger.e(TAG, "getRecentAppIntent cannot find activity match intent(%s)", intent);
            return null;
        }
        return intent;
    }
}
