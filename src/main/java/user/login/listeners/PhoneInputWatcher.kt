/*
 * Keeps the login screen's controls in step with the phone field. After each edit it refreshes the
 * login button, enables or disables the verify-code button depending on whether the field is
 * empty, and shows the clear icon only while there is text.
 */
package user.login.listeners

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.valdanor.tormero.user.R
import com.valdanor.tormero.user.ui.LoginFragment

class PhoneInputWatcher(private val loginFragment: LoginFragment) : TextWatcher {

    override fun beforeTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        // Nothing to do
    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        // Nothing to do
    }

    override fun afterTextChanged(p0: Editable?) {
        LoginFragment.updateLoginButton(loginFragment)
        val text = loginFragment.requireView().findViewById<EditText>(R.id.phoneInput).text.length
        // An empty field always disables the code button, even while a countdown runs.
        if (text == 0) {
            if (loginFragment.requireView().findViewById<TextView>(R.id.verifyCodeBtn).isEnabled) {
                loginFragment.requireView().findViewById<TextView>(R.id.verifyCodeBtn).isEnabled = (false)
            }
        } else {
            // Only re-enable the button when no countdown is running
            if (loginFragment.countDownJob?.isActive != true) {
                // Reached when countDownJob is null or no longer active; the isEnabled check skips
                // rewriting a state that already holds.
                if (!loginFragment.requireView().findViewById<TextView>(R.id.verifyCodeBtn).isEnabled) {
                    loginFragment.requireView().findViewById<TextView>(R.id.verifyCodeBtn).isEnabled = (true)
                }
            }
        }

        // For example, typing one digit into an empty field gives length 1 and VISIBLE; deleting
        // it gives length 0 and GONE.
        loginFragment.requireView().findViewById<ImageView>(R.id.phoneInputClear).visibility =
            if (loginFragment.requireView().findViewById<EditText>(R.id.phoneInput).text.length > 0) View.VISIBLE else View.GONE
    }
}
