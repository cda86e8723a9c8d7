/*
 * A single no-argument callback that TokenExpiredRunnable invokes.
 */
package app.user.status

interface TokenExpiredListener {
    fun onTokenExpired()
}
