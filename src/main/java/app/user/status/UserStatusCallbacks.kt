/*
 * Mutable static slots for the token-expired and auth listeners, exposed to Java as plain fields.
 */
package app.user.status

object UserStatusCallbacks {
    @JvmField var tokenExpiredListener: TokenExpiredListener? = null
    @JvmField var riskCaptchaListener: AuthListener? = null
}
