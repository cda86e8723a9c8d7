/*
 * Empties the phone field on click; if PhoneInputWatcher watches that field, the change also
 * disables the code button and hides the clear icon.
 */
package user.login.listeners

import android.view.View
import android.widget.EditText
import com.valdanor.tormero.user.R
import com.valdanor.tormero.user.ui.LoginFragment

class PhoneInputClearClickListener(private val fragment: LoginFragment) : View.OnClickListener {

    override fun onClick(p0: View?) {
        this.fragment.requireView().findViewById<EditText>(R.id.phoneInput).setText("")
    }

}
