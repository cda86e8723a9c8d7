/*
 * Shows one home tip banner according to the emitted label: 13 for email, 14 for risk management
 * and 16 for face. Any other value, null included, is only logged. For a known label it builds the
 * matching tip manager over that banner's view, stores it on the fragment and makes its item view
 * visible. Each observed label creates a new manager that replaces the stored one.
 */
package app.home.listener

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.valdanor.core.log.Logger
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.ui.HomeManageFragment
import app.home.holder.EmailTipManager
import app.home.holder.FaceTipManager
import app.home.holder.RiskManagementTipManager

class TipLabelObserver(val fragment: HomeManageFragment): Observer<Int?> {
    override fun onChanged(tipLabel: Int?) {
        fragment.apply {
            // A null label matches no branch and falls through to the logging case.
            when(tipLabel) {
                13 -> { // 邮箱提示
                    // The fragment's view is null when it has no layout, and then no manager is
                    // created and the stored field keeps its previous value.
                    view?.let { view ->
                        emailTipManager =
                            EmailTipManager(view.findViewById<View>(R.id.home_email_tip), homeViewModel).apply {
                                Logger.i("EmailTipViewManager", "show")
                                itemView.visibility = View.VISIBLE
                            }
                    }
                }
                14 -> { // 风险管理提示
                    view?.let { view ->
                        riskManagementTipManager =
                            RiskManagementTipManager(view.findViewById<View>(R.id.home_risk_management_tip), homeViewModel).apply {
                                // The title comes from the first popup content entry; a null at
                                // any step of the chain, or an empty list where getOrNull(0) gives
                                // null, leaves title null.
                                val title = homeViewModel.popWindowInfo?.data?.result?.popupsContentVOList?.getOrNull(0)?.title
                                // A null or empty title hides the banner instead of showing it,
                                // even though the manager is still stored.
                                if (title?.isNotEmpty() == true) {
                                    Logger.i("RiskManagementTip", "show")
                                    // The title text is set before the banner becomes visible, so
                                    // it never shows with stale text.
                                    itemView.findViewById<TextView>(R.id.tv_home_risk_management_tip).text = title
                                    itemView.visibility = View.VISIBLE
                                } else {
                                    hide()
                                }
                            }
                    }
                }
                16 -> { // 人脸提示
                    view?.let { view ->
                        faceTipManager =
                            FaceTipManager(view.findViewById<View>(R.id.home_face_tip), homeViewModel).apply {
                                Logger.i("faceTipViewManager", "show")
                                itemView.visibility = View.VISIBLE
                            }
                    }
                }
                else -> Logger.i("HomeManageFragment", "unknown tip label $tipLabel")
            }
        }
    }
}
