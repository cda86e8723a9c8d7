/*
 * Hosts an optional overlay layout while a permission request is pending and turns the system
 * result into one callback. Callers set requestCode, layoutShown and resultCallback. onViewCreated
 * applies layoutShown to the overlay. A result with request code 42 hides the overlay, combines
 * the grants into one flag and a rationale flag, and reports them with the stored requestCode.
 * View lookups go through a cache that is cleared when the view is destroyed.
 */
package com.valdanor.tormero.permission_compat

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import app.obtedor.util.PermissionCallback
import com.valdanor.core.log.Logger

class PermissionFragment : Fragment() {
    companion object {
        const val TAG = "PermissionFragment"
    }
    var requestCode: Int = 0

    /**
     * Read in onViewCreated, so it affects the overlay only if it is set before the view is
     * created; the result handler resets it to false.
     */
    var layoutShown = false

    var resultCallback: PermissionCallback? = null

    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.permission_compat_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (findViewByIdCached(R.id.lt_permission_compat) as ConstraintLayout?)?.apply {
            // The androidx isVisible setter uses GONE for false, so the overlay takes no space
            // when hidden.
            this.isVisible = layoutShown
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            42 -> {
                (findViewByIdCached(R.id.lt_permission_compat) as ConstraintLayout?)?.apply {
                    this.isGone = true
                }
                layoutShown = false
                // An empty permissions array, which is what a request that was interrupted
                // returns, reports false.
                var result = permissions.isNotEmpty()
                var shouldShowRationale = false
                // Example: with grants [GRANTED, DENIED], result ends false; shouldShowRationale
                // is true if any permission returned true.
                permissions.forEachIndexed { index, permission ->
                    val granted = grantResults[index] == PackageManager.PERMISSION_GRANTED
                    val rationale = shouldShowRequestPermissionRationale(permission)
                    result = result && granted
                    shouldShowRationale =
                        shouldShowRationale || rationale
                }
                Logger.i(TAG, "requestPermission requestCode=%d result=%s", this.requestCode, result)
                // Passes the requestCode field set by the caller, not the system code 42.
                resultCallback?.onPermissionResult(this.requestCode, result, shouldShowRationale)
                // Cleared so each callback fires at most once and is not held after the result.
                resultCallback = null
            }
        }
    }

    /**
     * A miss stores null, and since null looks the same as a missing entry, the next call queries
     * the view again; before the view exists, this returns null.
     */
    private fun findViewByIdCached(id: Int): View? {
        if (viewCache == null)
            viewCache = HashMap()
        var targetView = viewCache!![id]
        if (targetView == null) {
            targetView = this.view?.findViewById(id)
            viewCache!![id] = targetView
        }
        return targetView
    }

}
