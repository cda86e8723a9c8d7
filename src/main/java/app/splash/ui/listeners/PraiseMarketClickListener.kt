/*
 * Handles the store-rating choice in the praise dialog. It reports onPair(2, 1), then opens the
 * app's market details page. It shows a toast if that fails, and dismisses the dialog either way.
 */
package app.splash.ui.listeners

import android.content.Intent
import android.net.Uri
import android.view.View
import com.valdanor.tormero.ui.MainActivity
import com.valdanor.tormero.ui.widget.PersonUserPraiseDialog
import com.valdanor.pinduoduo.tracker.ImStrings
import app.ui.toast.task.ToastUtil

/**
 * 好评弹窗-跳转应用市场 click listener
 */
class PraiseMarketClickListener(private val dialog: PersonUserPraiseDialog): View.OnClickListener {
    override fun onClick(v: View?) {
        (dialog.activity as MainActivity).onPair(2, 1)
        try {
            val uri: Uri? = Uri.parse("market://details?id=" + dialog.context?.packageName)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // When no app handles the market URI, startActivity throws and the catch shows a toast
            // instead.
            dialog.startActivity(intent)
        } catch (e: Exception) {
            ToastUtil.showToast(ImStrings.getString(2131755108));
        }
        // Runs after both success and failure, so the dialog always closes.
        dialog.dismissAllowingStateLoss()
    }
}
