/*
 * On click, builds a route to the red-packet page from the configured URL, opens it from the
 * dialog, then dismisses the dialog.
 */
package app.home.superpackage.dialog

import android.view.View
import app.network.config.UrlConfigDelegate
import app.route.target.RealRouter
import app.util.StringHelper
import com.valdanor.tormero.home.dialog.super_package.SuperPackageDialog

class RedPacketClickListener(
    private val dialog: SuperPackageDialog,
) : View.OnClickListener {
    /**
     * The as cast throws ClassCastException if buildFromBuilder returns anything other than a
     * RealRouter.
     */
    override fun onClick(v: View) {
        (
            StringHelper.buildFromBuilder(
                UrlConfigDelegate.delegate,
                StringBuilder(),
                "mobile/app-red-packet.html",
            ) as RealRouter
        ).go(dialog)
        dialog.dismissAllowingStateLoss()
    }
}
