/*
 * Dialog button listener that, on any click, opens the app permission management settings through
 * the navigator singleton, using the Context given at construction.
 */
package permission.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.valdanor.tormero.permission_setting.SettingType;

import permission.setting.PermissionSettingNavigator;

/**
 * 点击后跳转到应用权限管理设置页
 */
public final class PermissionSettingClickListener implements DialogInterface.OnClickListener {
    public final Context context;

    public PermissionSettingClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Context context = this.context;
        // The which argument is ignored, so every button that uses this listener opens the same
        // page.
        PermissionSettingNavigator.SingletonHolder.instance.openSetting(context, SettingType.APP_PERMISSION_MANAGE);
    }
}
