/*
 * A singleton Runnable that logs, then notifies the registered token-expired listener, if one is
 * set.
 */
package app.user.status

import com.valdanor.core.log.Logger

object TokenExpiredRunnable: Runnable {
    override fun run() {
        Logger.i("UserStatus", "tokenExpired")
        UserStatusCallbacks.tokenExpiredListener?.onTokenExpired()
    }
}
