/*
 * Gets or attaches one PermissionFragment, tagged "fragment_tag", in a FragmentManager chosen by
 * the constructor.
 */
package com.valdanor.tormero.permission_compat

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

class RPermissions {
    private val fragmentManager: FragmentManager
    private var hostIsActivity = true

    /**
     * The first access does the lookup and the add; commitNow attaches the fragment synchronously,
     * and later accesses reuse the same instance.
     */
    val fragmentLazy: Lazy<PermissionFragment> = lazy {
        var fragment = fragmentManager.findFragmentByTag("fragment_tag") as? PermissionFragment
        if (fragment == null) {
            fragment = PermissionFragment()

            // A child host uses container 0, so the fragment is added without a container view.
            val containerId = if (hostIsActivity) android.R.id.content else 0
            fragmentManager.beginTransaction().add(containerId, fragment, "fragment_tag").commitNow()
        }
        fragment!!
    }


    constructor(fragment: Fragment) {
        // An attached fragment uses its activity's manager; otherwise it falls back to its child
        // manager.
        if (fragment.activity != null) {
            this.fragmentManager = fragment.activity!!.supportFragmentManager
        } else {
            this.fragmentManager = fragment.childFragmentManager
            this.hostIsActivity = false
        }
    }

    constructor(activity: FragmentActivity) {
        this.fragmentManager = activity.supportFragmentManager
    }


}
