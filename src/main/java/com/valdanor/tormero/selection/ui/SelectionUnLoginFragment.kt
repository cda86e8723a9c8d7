/*
 * Shows the not-logged-in screen by inflating its layout, and whenever the fragment becomes
 * visible after its view exists, the host activity's status bar is set to white.
 */
package com.valdanor.tormero.selection.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.valdanor.tormero.selection.R
import com.valdanor.tormero.ui_controller.activity.BasePageActivity
import com.valdanor.tormero.ui_controller.fragment.BaseFragment

import android.graphics.Color
import app.obtedor.util.PapmUtils

import kotlinx.android.synthetic.main.selection_fragment_not_login_layout.*

/**
 * 未登录状态展示页面
 */
class SelectionUnLoginFragment : BaseFragment() {

    // The layout is inflated with attachToRoot false; the container only supplies layout
    // parameters, and the fragment system attaches the view.
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(
        R.layout.selection_fragment_not_login_layout, container, false
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btnNotLogin.setOnClickListener {
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Visibility hints that arrive before the view is created are ignored, and a host that is
        // not a BasePageActivity leaves the status bar unchanged.
        if (view != null && isVisibleToUser) {
            (activity as? BasePageActivity)?.let { PapmUtils.changeStatusBarColorInt(it, Color.WHITE, true) }
        }
    }
}
