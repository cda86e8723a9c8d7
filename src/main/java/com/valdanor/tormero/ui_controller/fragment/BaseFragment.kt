package com.valdanor.tormero.ui_controller.fragment

import android.os.Bundle
import android.view.View
import app.page.PageUtil
import com.valdanor.tormero.services.usermanager.TokenStatus
import org.greenrobot.eventbus.EventBus

/**
 * A page of the app with its page sn (the tracking page it reports as) and a page id made from it.
 * The hosting activity asks it first about back presses, hands it login changes, and a page that
 * is an event listener is on the event bus while it exists.
 */
open class BaseFragment(pageSn: String = "") : BasePageFragment() {

    var pageSn: String = pageSn

    /**
     * Computed once from the constructor argument. A blank sn gives an empty id without calling
     * PageUtil, and assigning pageSn later leaves pageId as it was.
     */
    var pageId: String = if (pageSn.isBlank()) "" else PageUtil.createPageId(pageSn)

    /** The page's own view, kept by pages that build it once and hand it back on later passes. */
    var rootView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // EventBus throws when an already registered subscriber registers again, so the check
        // keeps a repeated registration from failing.
        if (isEventListener() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /** The view just made becomes the page's own view, which pages read from onViewCreated on. */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
    }

    override fun onDestroy() {
        super.onDestroy()
        // This is also checked for pages that never registered. Each registration is undone here,
        // in onDestroy, matching onCreate rather than the view's lifecycle.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /** Pages with @Subscribe methods answer true and are registered on the event bus. */
    open fun isEventListener(): Boolean = false

    /**
     * Called on a back press before the activity handles it; true when the page has handled it
     * (went back inside itself, or must not be left).
     */
    open fun isLoginRequired(): Boolean = false

    /** The user logged in or out, or the token was refreshed. */
    open fun onTokenStatusChanged(tokenStatus: TokenStatus) {
    }

    /** True when the page no longer has a live activity to act on. */
    fun isActivityGone(): Boolean {
        val host = activity
        // isAdded covers a page that was removed while its activity is still alive.
        return host == null || host.isFinishing || host.isDestroyed || !isAdded
    }
}
