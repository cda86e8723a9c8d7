/*
 * Handles the back control by calling hideSoftKeyboard with the fragment's activity, then passing
 * control to onBackPressed of the host UserHostActivity.
 */
package user.login.listeners

import android.support.v4.media.session.PlaybackStateCompatApi21
import android.view.View
import com.valdanor.tormero.user.ui.LoginFragment
import com.valdanor.tormero.user.ui.UserHostActivity

class BackClickListener(private val loginFragment: LoginFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        PlaybackStateCompatApi21.hideSoftKeyboard(loginFragment.activity)
        (loginFragment.requireActivity() as UserHostActivity).onBackPressed()
    }
}
