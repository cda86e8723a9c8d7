/*
 * Wires the risk-management tip card: confirm opens the risk control center page through the
 * router and close only dismisses; each hides the card and reports 1 or 0 to HomeViewModel, while
 * hide() hides without reporting and logs only if the card was showing.
 */
package app.home.holder

import android.view.View
import app.network.config.UrlConfigDelegate
import app.route.target.RealRouter
import app.util.StringHelper
import com.valdanor.core.log.Logger
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.viewmodel.HomeViewModel

class RiskManagementTipManager(
    val itemView: View,
    val viewModel: HomeViewModel
) {
    init {
        val btnConfirm = itemView.findViewById<View>(R.id.home_risk_management_tip_confirm)
        val btnClose = itemView.findViewById<View>(R.id.home_risk_management_tip_close)
        btnConfirm.setOnClickListener {
            Logger.i("RiskManagementTip", "jump")
            (StringHelper.buildFromBuilder(
                UrlConfigDelegate,
                StringBuilder(),
                "mobile/app-risk-control-center.html"
            ) as RealRouter).go(itemView.context)
            itemView.visibility = View.GONE
            viewModel.callbackRiskManagementTipAction(1)
        }
        btnClose.setOnClickListener {
            Logger.i("RiskManagementTip", "close")
            itemView.visibility = View.GONE
            viewModel.callbackRiskManagementTipAction(0)
        }
    }

    fun hide() {
        if (itemView.visibility == View.GONE) {
            return
        }
        Logger.i("RiskManagementTip", "hide")
        itemView.visibility = View.GONE
    }
}
