/*
 * Shows the page for users who are not logged in; its only wiring is the login button.
 */
package com.valdanor.tormero.personal.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.valdanor.tormero.personal.R
import com.valdanor.tormero.ui_controller.fragment.BaseFragment
import app.personal.observer.LoginClickListener

class PersonalUnLoginFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.personal_need_login_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view exists by this point, so requireView() succeeds; the button gets a
        // LoginClickListener built with this fragment.
        requireView().findViewById<Button>(R.id.btnNotLogin).setOnClickListener(LoginClickListener(this))
    }
}
