/*
 * Forwards both token updates and token clears to the same WebFragment.handleTokenStatus call,
 * passing the fragment itself as the first argument.
 */
package tormero.web.ui

import com.valdanor.tormero.services.usermanager.TokenStatus
import com.valdanor.tormero.web.WebFragment

class TokenStatusListener(private val fragment: WebFragment) :
    app.user.listener.TokenStatusListener {
    override fun onTokenUpdated(tokenStatus: TokenStatus) {
        fragment.handleTokenStatus(fragment, tokenStatus)
    }

    override fun onTokenCleared(tokenStatus: TokenStatus) {
        fragment.handleTokenStatus(fragment, tokenStatus)
    }

}
