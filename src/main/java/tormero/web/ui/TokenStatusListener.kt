package tormero.web.ui

import com.valdanor.tormero.services.usermanager.TokenStatus
import com.valdanor.tormero.web.WebFragment
import tormero.user.listener.TokenStatusObserver

/**
 * An update and a clear both go to one handler, which tells them apart by TokenStatus.
 */
class TokenStatusListener(private val fragment: WebFragment) : TokenStatusObserver {
    override fun onTokenUpdated(tokenStatus: TokenStatus) {
        fragment.handleTokenStatus(tokenStatus)
    }

    override fun onTokenCleared(tokenStatus: TokenStatus) {
        fragment.handleTokenStatus(tokenStatus)
    }

}
