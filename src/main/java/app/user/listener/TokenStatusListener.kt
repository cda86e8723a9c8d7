/*
 * Callback contract for token changes; MainTokenListener implements both methods by forwarding the
 * status to fragments.
 */
package app.user.listener

import com.valdanor.tormero.services.usermanager.TokenStatus

/**
 * token 状态变化回调
 */
interface TokenStatusListener {
    fun onTokenUpdated(tokenStatus: TokenStatus)

    fun onTokenCleared(tokenStatus: TokenStatus)
}
