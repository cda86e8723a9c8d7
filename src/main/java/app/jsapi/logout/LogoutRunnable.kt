/*
 * Stateless shared task that tells the user manager service the token status is now LOGOUT.
 */
package app.jsapi.logout

import com.valdanor.tormero.services.usermanager.IUserManagerService
import com.valdanor.tormero.services.usermanager.TokenStatus

object LogoutRunnable : Runnable {
    override fun run() {
        IUserManagerService.getService().tokenChange(TokenStatus.LOGOUT)
    }
}
