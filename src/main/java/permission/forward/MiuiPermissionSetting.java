package permission.forward;

import android.content.Context;
import android.content.Intent;

import com.valdanor.core.log.Logger;

/**
 * MIUI: the app's page in the security centre's permission editor, falling back to the system
 * detail page.
 */
public class MiuiPermissionSetting extends BasePermissionSetting {

    @Override
    public void forwardAppPermissionManage(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        Logger.i(TAG, "forwardMiuiPermissionEditor");
        // A false return means the editor did not start, so the system detail page is opened
        // instead.
        if (!startActivityInternal(context, intent)) {
            forwardAppDetailActivity(context);
        }
    }
}
