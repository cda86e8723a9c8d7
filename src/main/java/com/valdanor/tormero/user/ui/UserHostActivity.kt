package com.valdanor.tormero.user.ui

import android.os.Bundle
import com.valdanor.router.annotation.Route
import com.valdanor.tormero.ui_controller.activity.BaseActivity
import com.valdanor.tormero.user.R

/**
 * The login page (route "login"): the code login first, the password login and the password
 * setting added over it in the container, each with a back stack entry.
 */
@Route("login")
class UserHostActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_activity_host)
        // Only on first creation. After recreation the fragment manager restores the login page,
        // and adding here would stack a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.container, LoginFragment(), "login_fragment").commit()
        }
    }
}
