/*
 * Wires the face tip card's single confirm button: it opens the auto-verified page through the
 * router, hides the card and reports 1 to HomeViewModel; there is no close button here.
 */
package app.home.holder

import android.view.View
import app.network.config.UrlConfigDelegate
import app.route.target.RealRouter
import app.util.StringHelper
import com.valdanor.core.log.Logger
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.viewmodel.HomeViewModel

class FaceTipManager(
    val itemView: View,
    val viewModel: HomeViewModel
) {
    init {
        val btnConfirm = itemView.findViewById<View>(R.id.home_face_tip_confirm)
        btnConfirm.setOnClickListener {
            Logger.i("faceTipViewManager", "jump")
            (StringHelper.buildFromBuilder(
                UrlConfigDelegate,
                StringBuilder(),
                "mobile/auto-verified.html?refer_page_name=ddjb_app_home"
            ) as RealRouter).go(itemView.context)
            itemView.visibility = View.GONE
            viewModel.callbackFaceTipAction(1)
        }
    }


    /**
     * Returns early when already GONE so repeated calls log only once per hide; unlike the button,
     * it never calls the view model.
     */
    fun hide() {
        if (itemView.visibility == View.GONE) {
            return
        }
        Logger.i("faceTipViewManager", "hide")
        itemView.visibility = View.GONE
    }
}
