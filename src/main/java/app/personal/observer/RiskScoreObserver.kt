/*
 * Shows the promotion score label on the personal page, and opens a non-cancelable DegradedDialog
 * when the result is marked degraded. onChanged first drops null payloads and updates for a
 * fragment that is not alive. A non-zero status ordinal, or a response lacking success or a score,
 * hides the score text. The dialog is stored on fragment.degradedDialog, which ScrollListener
 * checks when it chooses the status bar color.
 */
package app.personal.observer

import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import app.resource.Resource
import com.valdanor.tormero.network.protocol.personal.PromotionInfoResp
import com.valdanor.tormero.personal.R
import com.valdanor.tormero.personal.ui.PersonalFragmentV2
import com.valdanor.tormero.personal.ui.widget.DegradedDialog
import com.valdanor.pinduoduo.command_center.internal.CommandCommands

/**
 * 我的-推广分 数据更新回调
 */
class RiskScoreObserver(
    @JvmField val fragment: PersonalFragmentV2,
) : Observer<Any> {
    override fun onChanged(t: Any?) {
        // The cast from Observer<Any> is unchecked, and a null payload returns before any view
        // work.
        val promotion = t as Resource<PromotionInfoResp>? ?: return
        if (!CommandCommands.isFragmentAlive(fragment)) return
        // 状态序号 0 表示成功
        if (promotion.status.ordinal != 0) {
            // A failed load hides the score text rather than leaving an earlier value on screen.
            val tvNickName = fragment.requireView().findViewById<TextView>(R.id.tv_personal_risk_management_explain)
            tvNickName.visibility = View.GONE
            return
        }
        val promotionInfo = promotion.data
        var riskScore: Int? = null
        val promotionResult = promotionInfo?.result
        riskScore = promotionResult?.promotionScore
        val isDegraded = promotionInfo?.result?.isDegraded
        // The text is shown only when the response succeeded and carries a score. Both
        // findViewById calls resolve the same view.
        if (promotionInfo != null && promotionInfo.success && riskScore != null) {
            val tvNickName = fragment.requireView().findViewById<TextView>(R.id.tv_personal_risk_management_explain)
            tvNickName.visibility = View.VISIBLE
            val tv = fragment.requireView().findViewById<TextView>(R.id.tv_personal_risk_management_explain)
            var operations: String = ""
            // The bands include their lower bound: 90–100, 80–89, 60–79 and 40–59 each have their
            // own label, and any other score, such as 35, takes the last label. For example, a
            // score of 80 reads 80分 良好.
            if (90 <= riskScore && 100 >= riskScore) {
                operations = "${riskScore}分 优秀"
            } else if (80 <= riskScore && 90 > riskScore) {
                operations = "${riskScore}分 良好"
            } else if (60 <= riskScore && 80 > riskScore) {
                operations = "${riskScore}分 轻微违规"
            } else if (40 <= riskScore && 60 > riskScore) {
                operations = "${riskScore}分 中度违规"
            } else {
                operations = "${riskScore}分 严重违规"
            }
            tv.text = operations
        } else {
            val tvNickName = fragment.requireView().findViewById<TextView>(R.id.tv_personal_risk_management_explain)
            tvNickName.visibility = View.GONE
        }
        // This check is independent of the score branch, so a degraded result opens the dialog
        // even when no score text is shown.
        if (promotionInfo != null && promotionInfo.success && isDegraded == true) {
            // A new dialog is created on every degraded update, and it replaces the reference held
            // by the fragment.
            val newPopup = DegradedDialog()
            fragment.degradedDialog = newPopup
            // The target fragment and request code let the dialog deliver a result back to
            // PersonalFragmentV2.
            newPopup.setTargetFragment(fragment, PersonalRightsObserver.REQUEST_CODE)
            val popup = fragment.degradedDialog ?: return
            // The dialog receives copy() of the result rather than the observed instance.
            promotionInfo.result?.let { popup.promotionInfo = it.copy() }
            val manager: FragmentManager = fragment.requireFragmentManager()
            // dialog stays null until the DialogFragment creates its Dialog, and in that case ?.
            // skips the outside-touch setting. isCancelable = false is applied when the dialog is
            // created.
            val popupDialog: Dialog? = popup.dialog
            popupDialog?.setCanceledOnTouchOutside(false)
            popup.isCancelable = false
            // 已添加过的弹窗直接显示，否则新建展示
            val existing: Fragment? = manager.findFragmentByTag("degraded_popup")
            // If a fragment tagged degraded_popup is already added, that instance is shown again
            // with a commit that tolerates state loss, instead of adding a second dialog.
            // Otherwise the new dialog is shown under the same tag.
            if (existing != null && existing.isAdded) {
                val transaction: FragmentTransaction = manager.beginTransaction()
                transaction.show(existing)
                transaction.commitAllowingStateLoss()
            } else {
                popup.show(manager, "degraded_popup")
            }
        }
    }
}
