package com.valdanor.tormero.ui_controller.fragment

import android.content.Intent
import androidx.fragment.app.Fragment
import app.activity.result.ActivityResultListener
import app.activity.result.ActivityResultRegistry

/**
 * A page of the app: a fragment that can start an activity and hand its result to a listener
 * instead of to an override of onActivityResult.
 */
open class BasePageFragment : Fragment() {

    private val activityResultRegistry = ActivityResultRegistry()

    /**
     * The listener hears the result of this request code once; a later start with the same code
     * replaces it.
     */
    @Suppress("DEPRECATION")
    fun startActivityWithCallback(intent: Intent, requestCode: Int, listener: ActivityResultListener) {
        // Stored before the start so the result always finds it. The registry belongs to this
        // instance, so a recreated page has no listener and the result is dropped.
        activityResultRegistry.listeners[requestCode] = listener
        startActivityForResult(intent, requestCode)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super, so the page's view is already torn down when subclasses release.
        onViewDestroyed()
    }

    /** Runs once the page's view is gone; pages release what they held for that view. */
    open fun onViewDestroyed() {
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Removed before calling, so a listener fires at most once. A code with no listener does
        // nothing here.
        activityResultRegistry.listeners.remove(requestCode)?.onActivityResult(requestCode, resultCode, data)
    }
}
