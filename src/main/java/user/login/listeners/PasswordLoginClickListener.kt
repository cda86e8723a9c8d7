/*
 * Opens the password login screen by adding a new PasswordLoginFragment into R.id.container of the
 * host UserHostActivity.
 */
package user.login.listeners

import android.view.View
import androidx.fragment.app.FragmentTransaction
import com.valdanor.tormero.user.R
import com.valdanor.tormero.user.ui.LoginFragment
import com.valdanor.tormero.user.ui.PasswordLoginFragment
import com.valdanor.tormero.user.ui.UserHostActivity

class PasswordLoginClickListener(private val fragment: LoginFragment): View.OnClickListener {

    override fun onClick(p0: View?) {
        val passwordLoginFragment = PasswordLoginFragment()
        val loginFragment = fragment.requireActivity() as UserHostActivity
        val transaction: FragmentTransaction = loginFragment.supportFragmentManager.beginTransaction()
        // add keeps the current login screen in place beneath the new fragment.
        transaction.add(R.id.container, passwordLoginFragment, "password_login_fragment")
        // With this back stack entry, a back press pops the password screen and shows the login
        // screen again.
        transaction.addToBackStack("login_fragment")
        transaction.commit()
    }
}
