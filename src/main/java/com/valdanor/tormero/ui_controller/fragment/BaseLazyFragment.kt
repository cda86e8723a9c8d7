package com.valdanor.tormero.ui_controller.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A page that inflates its layout at once but loads its data only the first time it is shown to
 * the user (a tab page in a pager is created before it is seen).
 */
abstract class BaseLazyFragment : BaseFragment() {

    private var viewReady = false
    private var loaded = false

    abstract fun getLayoutResId(): Int

    /** Loads the page's data; runs once, when the page is first visible with its view in place. */
    abstract fun onLazyLoad()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view made earlier is reused. loaded stays true for this instance, so onLazyLoad will
        // not refill a new view.
        val view = rootView ?: inflater.inflate(getLayoutResId(), container, false)
        rootView = view
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewReady = true
        loadIfVisible()
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        loadIfVisible()
    }

    @Suppress("DEPRECATION")
    private fun loadIfVisible() {
        // Called both from onViewCreated and from the visibility hint, because a pager may set the
        // hint before or after the view exists. Both must hold, and loaded makes it once per
        // instance.
        if (viewReady && !loaded && userVisibleHint) {
            // Set before the call, so a hint arriving during onLazyLoad cannot start a second
            // load.
            loaded = true
            onLazyLoad()
        }
    }
}
