/*
 * Flips the agreement check image on each click, then has the login fragment refresh its login
 * button so the button reflects the new checked state.
 */
package user.login.listeners

import android.view.View
import com.valdanor.tormero.uikit.widget.CheckableImageView
import com.valdanor.tormero.user.R
import com.valdanor.tormero.user.ui.LoginFragment

class AgreementCheckClickListener(private val loginFragment: LoginFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        loginFragment.requireView().findViewById<CheckableImageView>(R.id.ivCheck).toggle()
        LoginFragment.updateLoginButton(loginFragment)
    }
}
