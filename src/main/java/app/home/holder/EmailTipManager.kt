/*
 * Wires the email tip card's two buttons: confirm opens the user-center page through the router
 * and close only dismisses; both hide the card and report the choice to HomeViewModel, 1 for
 * confirm and 0 for close, while hide() only hides the card and reports nothing.
 */
package app.home.holder

import android.view.View
import app.network.config.UrlConfigDelegate
import app.route.target.RealRouter
import app.util.StringHelper
import com.valdanor.core.log.Logger
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.viewmodel.HomeViewModel

class EmailTipManager(
    val itemView: View,
    val viewModel: HomeViewModel
) {
    init {
        // Both ids must be in itemView's layout, since listeners are set on the results during
        // construction.
        val btnConfirm = itemView.findViewById<View>(R.id.home_email_tip_confirm)
        val btnClose = itemView.findViewById<View>(R.id.home_email_tip_close)
        btnConfirm.setOnClickListener {
            Logger.i("EmailTipViewManager", "jump")
            (StringHelper.buildFromBuilder(
                UrlConfigDelegate,
                StringBuilder(),
                "mobile/app-user-center.html"
            ) as RealRouter).go(itemView.context)
            itemView.visibility = View.GONE
            viewModel.callbackEmailTipAction(1)
        }
        btnClose.setOnClickListener {
            Logger.i("EmailTipViewManager", "close")
            itemView.visibility = View.GONE
            viewModel.callbackEmailTipAction(0)
        }
    }


    fun hide() {
        if (itemView.visibility == View.GONE) {
            return
        }
        Logger.i("EmailTipViewManager", "hide")
        itemView.visibility = View.GONE
    }
}
