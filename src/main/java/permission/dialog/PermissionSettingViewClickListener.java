/*
 * View click listener that opens the app permission management settings through the navigator
 * singleton, using the Context it was built with; the clicked view is not used.
 */
package permission.dialog;

import android.content.Context;
import android.view.View;

import com.valdanor.tormero.permission_setting.SettingType;

import permission.setting.PermissionSettingNavigator;

/**
 * 点击后跳转到应用权限管理设置页
 */
public final class PermissionSettingViewClickListener implements View.OnClickListener {
    public final Context context;

    public PermissionSettingViewClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(View it) {
        Context context = this.context;
        PermissionSettingNavigator.SingletonHolder.instance.openSetting(context, SettingType.APP_PERMISSION_MANAGE);
    }
}
