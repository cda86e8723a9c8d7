/*
 * Points background-run and auto-start requests at actions in the vendor smart manager package,
 * and each chain ends at its dashboard activity. The reflective recents toggle is restricted to
 * platforms before O.
 */
package permission.forward;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.valdanor.core.log.Logger;

public class SamsungPermissionSetting extends BasePermissionSetting {

    /**
     * Tries the app sleep list action, then the battery action, then the dashboard. The final
     * result is not reported, since the method is void.
     */
    @Override
    public void forwardBackgroundRunSetting(Context context) {
        Intent intent = new Intent("com.samsung.android.sm.ACTION_APP_SLEEP_LIST");
        intent.setPackage("com.samsung.android.sm_cn");
        Logger.i(TAG, "forwardAppSleepListActivity");
        if (startActivityInternal(context, intent)) {
            return;
        }

        intent = new Intent("com.samsung.android.sm.ACTION_BATTERY");
        intent.setPackage("com.samsung.android.sm_cn");
        Logger.i(TAG, "forwardBatteryActivity");
        if (startActivityInternal(context, intent)) {
            return;
        }

        forwardSecurityCenter(context);
    }

    /**
     * Tries the auto-run action first. Below O it also tries the app management action, and then
     * it returns the dashboard's result. On SDK 28, for example, a failed auto-run goes straight
     * to the dashboard.
     */
    @Override
    public boolean forwardAutoStartSetting(Context context) {
        Intent intent = new Intent("com.samsung.android.sm.ACTION_AUTO_RUN");
        intent.setPackage("com.samsung.android.sm_cn");
        Logger.i(TAG, "forwardAutoRunActivity");
        if (startActivityInternal(context, intent)) {
            return true;
        }

        boolean needActivity = Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
        if (needActivity) {
            intent = new Intent("com.samsung.android.sm.ACTION_APP_MANAGEMENT");
            intent.setPackage("com.samsung.android.sm_cn");
            Logger.i(TAG, "forwardAppManagementActivity");
            if (startActivityInternal(context, intent)) {
                return true;
            }
        }

        return forwardSecurityCenter(context);
    }

    @Override
    public boolean forwardSecurityCenter(Context context) {
        Intent securityIntent = new Intent();
        securityIntent.setComponent(new ComponentName("com.samsung.android.sm_cn",
                "com.samsung.android.sm.ui.cstyleboard.SmartManagerDashBoardActivity"));
        securityIntent.setPackage("com.samsung.android.sm_cn");
        Logger.i(TAG, "forwardSecurityCenter");
        return startActivityInternal(context, securityIntent);
    }

    /**
     * On O and later, returns false without attempting reflection; earlier releases use the
     * inherited status bar toggle.
     */
    @Override
    public boolean showRecentAppsByReflect() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return false;
        } else {
            return super.showRecentAppsByReflect();
        }
    }
}
