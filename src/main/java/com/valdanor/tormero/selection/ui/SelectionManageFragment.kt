/*
 * Keeps two child fragments in one container and shows the one that matches the login state.
 * Logged out means the stored user id is null or blank. Both children are added once. onStart and
 * the token callbacks then show one child and hide the other. The token listener is registered in
 * onViewCreated and removed in onDestroy. A true visibility hint is passed on only to the child
 * that matches the current login state.
 */
package com.valdanor.tormero.selection.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.common.KvStore
import app.user.listener.TokenStatusListener
import com.valdanor.tormero.selection.R
import com.valdanor.tormero.services.usermanager.IUserManagerService
import com.valdanor.tormero.services.usermanager.TokenStatus
import com.valdanor.tormero.ui_controller.fragment.BaseFragment

class SelectionManageFragment : BaseFragment(), TokenStatusListener {

    /**
     * Assigned in onCreateView. setUserVisibleHint reads these only once rootView is set.
     */
    private lateinit var selectionLoginFragment: SelectionLoginFragment
    private lateinit var selectionUnLoginFragment: SelectionUnLoginFragment

    /**
     * Token updates and token clears both lead to the same re-check of the user id.
     */
    override fun onTokenUpdated(tokenStatus: TokenStatus) {
        updateLoginState()
    }

    override fun onTokenCleared(tokenStatus: TokenStatus) {
        updateLoginState()
    }

    /**
     * Shows the child of the new login state, as onStart does. The visibility hint is passed on
     * only while this fragment is itself visible to the user.
     */
    private fun updateLoginState() {
        if (isActivityGone()) return

        // Allowing state loss, since a token callback can arrive after state is saved; onStart
        // picks the child again.
        val loggedOut = KvStore.getUserId().isNullOrBlank()
        childFragmentManager.beginTransaction().run {
            show(if (loggedOut) selectionUnLoginFragment else selectionLoginFragment)
            hide(if (loggedOut) selectionLoginFragment else selectionUnLoginFragment)
            commitNowAllowingStateLoss()
        }

        if (userVisibleHint) {
            val userId = KvStore.getUserId()
            if (userId.isNullOrBlank()) {
                selectionUnLoginFragment.setUserVisibleHint(true)
            } else {
                selectionLoginFragment.setUserVisibleHint(true)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.selection_fragment_manage, container, false)

        rootView?.findViewById<View>(R.id.fl_select_container)
        // A recreated view (back stack return, restored state) finds both children kept in the
        // child manager and takes them up again.
        val kept = childFragmentManager.fragments
        // New children are made only when the child manager does not already hold one of that
        // type.
        selectionLoginFragment = kept.filterIsInstance<SelectionLoginFragment>().firstOrNull() ?: SelectionLoginFragment()
        selectionUnLoginFragment = kept.filterIsInstance<SelectionUnLoginFragment>().firstOrNull() ?: SelectionUnLoginFragment()

        // Adding a fragment that is already added throws, so only a newly made pair is added, in
        // one transaction.
        if (!selectionLoginFragment.isAdded) {
            childFragmentManager.beginTransaction()
                .run {
                    add(R.id.fl_select_container, selectionLoginFragment)
                    add(R.id.fl_select_container, selectionUnLoginFragment)
                    // commit runs later, but FragmentManager runs transactions in order. The
                    // show/hide from onStart is queued after this and so acts on added fragments.
                    commit()
                }
        }

        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onViewCreated.
        IUserManagerService.getService().unregisterUserStatusListener(this)
    }

    override fun onStart() {
        super.onStart()

        // Same logged-out test as updateLoginState.
        val userId = KvStore.getUserId()
        if (userId.isNullOrBlank()) {
            childFragmentManager.beginTransaction().run {
                show(selectionUnLoginFragment)
                hide(selectionLoginFragment)
                // A plain commit is used here, unlike updateLoginState, because onStart runs while
                // state is not saved.
                commit()
            }
        } else {
            childFragmentManager.beginTransaction().run {
                show(selectionLoginFragment)
                hide(selectionUnLoginFragment)
                commit()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        IUserManagerService.getService().registerUserStatusListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (rootView != null) {
            // Only becoming visible is passed on; a false hint reaches neither child.
            if (isVisibleToUser) {
                val userId = KvStore.getUserId()
                if (userId.isNullOrBlank()) {
                    selectionUnLoginFragment.setUserVisibleHint(true)
                } else {
                    selectionLoginFragment.setUserVisibleHint(true)
                }
            }
        }
    }
}
