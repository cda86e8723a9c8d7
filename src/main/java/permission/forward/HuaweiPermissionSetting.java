/*
 * Maps the setting hooks to the vendor system manager app, addressing each screen by component or
 * by a vendor action within that package. Background running tries two screens before falling back
 * to the manager's main screen. App-level notification settings are reported as unsupported by
 * returning false without opening anything.
 */
package permission.forward;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.PlaybackStateCompatApi21;
import android.widget.Toast;

import com.valdanor.core.log.Logger;

public class HuaweiPermissionSetting extends BasePermissionSetting {

    /**
     * Tries the process protection component, then the power manager action, and finally the
     * manager's main screen. Each step runs only when the previous startActivityInternal returned
     * false, and the last result is dropped.
     */
    @Override
    public void forwardBackgroundRunSetting(Context context) {
        //前往守护进程
        Toast.makeText(context, "forwardProcessProtectActivity", Toast.LENGTH_LONG).show();
        Intent intent = new Intent();
        intent.setPackage("com.huawei.systemmanager");
        intent.setComponent(new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.process.ProtectActivity"));
        Logger.i(TAG, "forwardProcessProtectActivity");
        if (startActivityInternal(context, intent)) {
            return;
        }

        intent = new Intent("huawei.intent.action.POWER_MANAGER");
        intent.setPackage("com.huawei.systemmanager");
        Logger.i(TAG, "forwardPowerManagerActivity");
        if (startActivityInternal(context, intent)) {
            return;
        }

        forwardSecurityCenter(context);
    }

    @Override
    public boolean forwardAutoStartSetting(Context context) {
        // Opens the startup management screen and reports whether it started.
        Intent intent = new Intent("huawei.intent.action.HSM_BOOTAPP_MANAGER");
        intent.setPackage("com.huawei.systemmanager");
        Logger.i(TAG, "forwardStartupControlActivity");
        return startActivityInternal(context, intent);
    }

    @Override
    public boolean forwardSecurityCenter(Context context) {

        Intent intent = new Intent();
        intent.setPackage("com.huawei.systemmanager");
        intent.setComponent(new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.mainscreen.MainScreenActivity"));
        Logger.i(TAG, "forwardSecurityCenter");
        return startActivityInternal(context, intent);
    }

    /**
     * Replaces the platform all-apps notification action with the manager's own notification
     * action, so the platform screen is not tried when this one fails.
     */
    @Override
    public boolean forwardAllAppNotification(Context context) {
        Intent intent = new Intent();
        intent.setAction("huawei.intent.action.NOTIFICATIONMANAGER");
        intent.setPackage("com.huawei.systemmanager");
        Logger.i(TAG, "forwardAllAppNotificationSetting");
        return startActivityInternal(context, intent);
    }

    @Override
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
     * Builds no intent and returns false, so no screen opens for per-app notification settings.
     */
    @Override
    public boolean forwardAppNotification(Context context) {
        return false;
    }
}
