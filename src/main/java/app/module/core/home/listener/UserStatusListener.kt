package app.module.core.home.listener

import androidx.fragment.app.FragmentActivity
import app.user.listener.TokenStatusListener
import com.valdanor.tormero.services.usermanager.TokenStatus
import com.valdanor.tormero.ui_controller.fragment.BaseFragment

/**
 * Hands a login or logout on to the activity's pages, which reload for the new user.
 */
class UserStatusListener(private val activity: FragmentActivity) : TokenStatusListener {

    override fun onTokenUpdated(tokenStatus: TokenStatus) = tellPages(tokenStatus)

    override fun onTokenCleared(tokenStatus: TokenStatus) = tellPages(tokenStatus)

    private fun tellPages(tokenStatus: TokenStatus) {
        activity.supportFragmentManager.fragments.filterIsInstance<BaseFragment>().forEach {
            it.onTokenStatusChanged(tokenStatus)
        }
    }
}
