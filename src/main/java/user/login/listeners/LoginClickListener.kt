/*
 * Submits a verify-code login from the login screen. When the fragment's input check passes, it
 * builds an anti-content string from the context and the current time, then passes the phone text,
 * the code text and that string to the view model's doLogin.
 */
package user.login.listeners

import android.view.View
import android.widget.EditText
import com.valdanor.tormero.user.R
import com.valdanor.tormero.user.ui.LoginFragment
import com.valdanor.pinduoduo.foundation.util.TimeUtils
import com.valdanor.pinduoduo.secure.SecureNative

class LoginClickListener(private val loginFragment: LoginFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        // When the check fails, the click does nothing further here.
        if (loginFragment.isInputValid(true)) {
            val antiContent = SecureNative.getDeviceInfo(
                loginFragment.context,
                TimeUtils.getCurrentTimeMillis()
            )
            loginFragment.viewModel.apply {
                doLogin(
                    mobile = loginFragment.requireView().findViewById<EditText>(R.id.phoneInput).text.toString(),
                    verifyCode = loginFragment.requireView().findViewById<EditText>(R.id.verifyCodeInput).text.toString(),
                    antiContent = antiContent
                )
            }
        }
    }
}
