/*
 * Shows a dialog with a real-name verification title and a confirm button when the icon is tapped.
 * Both texts are read from the fragment's string resources.
 */
package app.personal.observer

import android.view.View
import com.valdanor.tormero.common_widget.dialog.StandardDialog
import com.valdanor.tormero.personal.R
import com.valdanor.tormero.personal.ui.PersonalFragmentV2

/**
 * 我的模块 点击跳转 实名认证图标 确认身份校验
 */
class IdentityNoticeClickListener(
    @JvmField val fragment: PersonalFragmentV2,
) : View.OnClickListener {
    override fun onClick(v: View) {
        // A fragment without an activity returns without showing anything, because the dialog is
        // shown through that activity's support fragment manager.
        val activity = fragment.activity ?: return
        StandardDialog.Builder()
            .setTitle(fragment.getString(R.string.personal_dialog_real_name_verified_message))
            .setConfirmText(fragment.getString(R.string.personal_dialog_real_name_verified_know))
            .showDialogSafely(activity.supportFragmentManager, "identity_notion_dialog")
    }
}
