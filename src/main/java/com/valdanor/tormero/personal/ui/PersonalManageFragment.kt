/*
 * Decides whether the personal tab shows the logged-in or the logged-out child page, and swaps
 * between them inside one container. Login state comes from two stored ids. It is checked again on
 * start, when the tab is unhidden, and whenever the user service reports a token update or clear,
 * through the listener registered in onViewCreated and removed in onDestroy. Children are looked
 * up by tag, so an existing instance is shown again rather than added twice. The other child is
 * hidden, and each switch sets a matching status bar color.
 */
package com.valdanor.tormero.personal.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.valdanor.tormero.personal.R
import com.valdanor.tormero.services.usermanager.IUserManagerService
import com.valdanor.tormero.services.usermanager.TokenStatus
import com.valdanor.tormero.ui_controller.activity.BasePageActivity
import com.valdanor.tormero.ui_controller.fragment.BaseFragment
import app.common.KvStore
import app.obtedor.util.PapmUtils
import app.user.listener.TokenStatusListener

class PersonalManageFragment : BaseFragment("82527"), TokenStatusListener {
    var containerView: View?=null
    fun getFragmentTag(login: Boolean): String {
        return if (login) {
            "personal_login"
        } else {
            "personal_unlogin"
        }
    }

    /**
     * Returns the child already registered under the tag, or a new instance that is not yet added;
     * callers check isAdded before showing or hiding it.
     */
    fun findOrCreateFragment(login: Boolean): Fragment {
        val fragmentTag = getFragmentTag(login)
        val fragment = childFragmentManager.findFragmentByTag(fragmentTag)

        return fragment ?: if (login) {
            PersonalFragmentV2()
        } else {
            PersonalUnLoginFragment()
        }
    }

    // Logged in only when both the pass id and the duo id are stored and not blank.
    private fun isLogged(): Boolean {
        val passId = KvStore.sDefault.getString("KV_DDJB_PASS_ID", "")
        if (passId.isNullOrBlank()) {
            return false
        }
        val duoId = KvStore.sDefault.getString("KV_DUO_ID", "")
        return !(duoId ?: "").isBlank()
    }

    /**
     * Skips the switch when isActivityGone() is true, or when this fragment is not added or is
     * hidden.
     */
    fun refreshLoginState() {
        if (isActivityGone()) {
            return
        }
        if (!isAdded || isHidden) {
            return
        }
        if (isLogged()) {
            showLoggedInFragment()
        } else {
            showLoggedOutFragment()
        }
    }

    fun showLoggedInFragment() {
        val fm = childFragmentManager
        val ft = fm.beginTransaction()
        val loginFragment = findOrCreateFragment(true)
        val isExist = loginFragment.isAdded
        // The first display adds the child with its tag; later displays show it again, close a
        // visible degradedDialog and call initData() to reload it.
        if (!isExist) {
            ft.add(R.id.fl_personal_container, loginFragment, getFragmentTag(true))
        } else {
            ft.show(loginFragment)
            if (loginFragment is PersonalFragmentV2 ) {
                loginFragment.degradedDialog?.let {
                    if(it.isVisible) it.dismissAllowingStateLoss()
                }
                loginFragment.initData()
            }
        }

        // Looking up the other child can create a fresh instance, but it is hidden only if it was
        // actually added, so a new one is simply dropped.
        val unloginFragment = findOrCreateFragment(false)
        if (unloginFragment.isAdded) {
            ft.hide(unloginFragment)
        }
        // Runs the transaction at once so later tag lookups see it, and does not throw if the
        // host's state has already been saved.
        ft.commitNowAllowingStateLoss()
        (activity as? BasePageActivity)?.let {
            // The hex literal is a Long beyond Int range, so toInt() keeps its low 32 bits for the
            // color argument.
            PapmUtils.changeStatusBarColorInt(it, 0xFFFFE6E5.toInt(), true)
        }
    }

    fun showLoggedOutFragment() {
        val fm = childFragmentManager
        val ft = fm.beginTransaction()
        val unloginFragment = findOrCreateFragment(false)
        val isExist = unloginFragment.isAdded
        if (!isExist) {
            ft.add(R.id.fl_personal_container, unloginFragment, getFragmentTag(false))
        } else {
            ft.show(unloginFragment)
        }

        val loginFragment = findOrCreateFragment(true)
        if (loginFragment.isAdded) {
            ft.hide(loginFragment)
        }
        ft.commitNowAllowingStateLoss()
        (activity as? BasePageActivity)?.let {
            PapmUtils.changeStatusBarColorInt(it, Color.WHITE, true)
        }
    }

    /**
     * Token updates and token clears both run the same guarded state check.
     */
    override fun onTokenUpdated(tokenStatus: TokenStatus) {
        refreshLoginState()
    }

    override fun onTokenCleared(tokenStatus: TokenStatus) {
        refreshLoginState()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.personal_fragment_manage, container, false)
        containerView = view.findViewById(R.id.fl_personal_container)

        rootView = view
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        IUserManagerService.getService().unregisterUserStatusListener(this)
    }

    /**
     * On becoming visible, the state is checked again directly, without the guards used in
     * refreshLoginState().
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (isLogged()) {
                showLoggedInFragment()
            } else {
                showLoggedOutFragment()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Nothing is switched while the fragment is detached or hidden; onHiddenChanged handles
        // the later unhide.
        if (!isAdded || isHidden) {
            return
        }
        if (isLogged()) {
            showLoggedInFragment()
        } else {
            showLoggedOutFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        IUserManagerService.getService().registerUserStatusListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
