/*
 * After every edit of the verify-code field, refreshes the login button and shows the clear icon
 * only while the field holds text.
 */
package user.login.listeners

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.valdanor.tormero.user.R
import com.valdanor.tormero.user.ui.LoginFragment

class VerifyCodeInputWatcher(private val fragment: LoginFragment) : TextWatcher {

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
        // Nothing to do
    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        // Nothing to do
    }

    override fun afterTextChanged(text: Editable?) {
        LoginFragment.updateLoginButton(fragment)
        // Length is read from the field itself; a one-character code gives VISIBLE, and an empty
        // field gives GONE.
        fragment.requireView().findViewById<ImageView>(R.id.verifyCodeInputClear).visibility =
            if (fragment.requireView().findViewById<EditText>(R.id.verifyCodeInput).text.length > 0) View.VISIBLE else View.GONE
    }
}
