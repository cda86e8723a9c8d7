/*
 * Handles the feedback choice in the praise dialog. It reports onPair(2, 0), the same value as
 * closing, and builds a router from the configured URL delegate and the feedback page path. It
 * navigates with the dialog's context, then dismisses the dialog.
 */
package app.splash.ui.listeners

import android.view.View
import app.network.config.UrlConfigDelegate
import app.route.target.RealRouter
import app.util.StringHelper
import com.valdanor.tormero.ui.MainActivity
import com.valdanor.tormero.ui.widget.PersonUserPraiseDialog

/**
 * 好评弹窗-反馈跳转 click listener
 */
class PraiseFeedbackClickListener(private val dialog: PersonUserPraiseDialog): View.OnClickListener {
    override fun onClick(v: View?) {
        (dialog.activity as MainActivity).onPair(2, 0)
        //跳转h5的url
        val builder = StringBuilder()
        // The path is joined through StringHelper with an empty StringBuilder, and the result is
        // used as a RealRouter.
        val router = StringHelper.joinPath(UrlConfigDelegate.delegate, builder, POPUP_PRAISE_FEEDBACK_GATEWAY_URL)
        (router as RealRouter).go(dialog.context)
        dialog.dismissAllowingStateLoss()
    }

    companion object {
        private const val POPUP_PRAISE_FEEDBACK_GATEWAY_URL = "mobile/app-feedback.html"
    }
}
