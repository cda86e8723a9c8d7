/*
 * Empties the verify-code field on click; if VerifyCodeInputWatcher watches that field, the change
 * also refreshes the login button and hides the clear icon.
 */
package user.login.listeners

import android.view.View
import android.widget.EditText
import com.valdanor.tormero.user.R
import com.valdanor.tormero.user.ui.LoginFragment

class VerifyCodeInputClearClickListener(private val fragment: LoginFragment) : View.OnClickListener {

    override fun onClick(p0: View?) {
        this.fragment.requireView().findViewById<EditText>(R.id.verifyCodeInput).setText("")
    }
}
