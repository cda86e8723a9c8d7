/*
 * Shows a standard dialog telling the user a system permission is missing. It offers a settings
 * button that opens the app permission management page, plus a cancel button.
 */
package permission.dialog;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.valdanor.tormero.common_widget.dialog.StandardDialog;
import com.valdanor.tormero.permission_setting.R;

/**
 * 系统权限缺失提示弹窗
 */
public class PermissionNoticeDialog {

    /**
     * msgId is a string resource shown as the dialog title; the dialog is shown under the tag
     * permission_notion_dialog.
     */
    public static void showPermissionDialog(Context context, FragmentManager fm, int msgId) {
        StandardDialog.Builder builder = new StandardDialog.Builder();
        builder.setTitle(context.getString(msgId));
        builder.setConfirmText(context.getString(R.string.ui_setting));
        // The confirm button gets a view click listener holding the same Context that was used for
        // the texts.
        builder.confirmListener = new PermissionSettingViewClickListener(context);
        builder.setCancelText(context.getString(R.string.ui_cancel));
        builder.showDialogSafely(fm, "permission_notion_dialog");
    }
}
