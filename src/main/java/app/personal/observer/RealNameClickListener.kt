/*
 * Routes a tap by the user's audit status: statuses 1 and 7 open the bindcard page, whose address
 * is built from the shared URL config delegate plus a fixed path. Any other status shows a confirm
 * dialog instead.
 */
package app.personal.observer

import android.view.View
import app.network.config.UrlConfigDelegate
import app.route.target.RealRouter
import app.util.StringHelper
import com.valdanor.tormero.common_widget.dialog.StandardDialog
import com.valdanor.tormero.personal.R
import com.valdanor.tormero.personal.ui.PersonalFragmentV2

class RealNameClickListener(val fragment: PersonalFragmentV2) :
    View.OnClickListener {

    override fun onClick(v: View) {
        if (PersonalFragmentV2.getUserInfo(fragment).auditStatus == 1
            || PersonalFragmentV2.getUserInfo(fragment).auditStatus == 7
        ) {
            (StringHelper.buildFromBuilder(UrlConfigDelegate.delegate, StringBuilder(), "mobile/bindcard.html") as RealRouter).go(fragment.context)
        } else {
            // Other statuses ask for real-name certification first
            val activity = fragment.activity
            // When the fragment is not attached, activity is null and the tap does nothing, since
            // the dialog needs the activity's FragmentManager.
            activity?.let {
                val builder = StandardDialog.Builder()
                builder.setTitle(fragment.getString(R.string.personal_dialog_real_name_certification_title))
                builder.content = fragment.getString(R.string.personal_dialog_real_name_certification_message)
                builder.setConfirmText(fragment.getString(R.string.personal_dialog_real_name_certification_accept))
                // Confirming hands off to UserCenterClickListener, which drops taps within 500 ms
                // of a previous one and then opens the user-center page.
                builder.confirmListener = UserCenterClickListener(fragment)
                builder.setCancelText(fragment.getString(R.string.personal_dialog_real_name_certification_refuse))
                builder.showDialog(it.supportFragmentManager, "identity_dialog")
            }
        }
    }
}
