/*
 * Sends background-run requests to the vendor security app: first its background manager action,
 * then its permission setting action, then its main security screen. Auto-start is not overridden,
 * so the inherited version logs and returns false.
 */
package permission.forward;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.valdanor.core.log.Logger;

public class MeizuPermissionSetting extends BasePermissionSetting {

    @Override
    public void forwardBackgroundRunSetting(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.background_manager_settings");
        intent.setPackage("com.meizu.safe");
        Logger.i(TAG, "forwardSmartBGActivity");
        if (startActivityInternal(context, intent)) return;

        intent = new Intent("com.meizu.safe.PERMISSION_SETTING");
        intent.setPackage("com.meizu.safe");
        Logger.i(TAG, "forwardPermissionMainActivity");
        if (startActivityInternal(context, intent)) return;

        forwardSecurityCenter(context);
    }

    /**
     * Addressed by explicit component inside the security app; it is also the last step of the
     * background-run chain.
     */
    @Override
    public boolean forwardSecurityCenter(Context context) {

        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.meizu.safe",
                "com.meizu.safe.SecurityMainActivity"));
        intent.setPackage("com.meizu.safe");
        Logger.i(TAG, "forwardSecurityCenter");
        return startActivityInternal(context, intent);
    }
}
