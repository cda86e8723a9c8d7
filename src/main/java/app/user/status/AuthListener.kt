/*
 * Callback contract with one method for a token string and one for an integer error code.
 */
package app.user.status

interface AuthListener {
    fun onAuth(token: String)
    fun onNormalError(code: Int)
}
