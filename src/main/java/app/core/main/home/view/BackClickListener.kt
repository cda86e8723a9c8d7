package app.core.main.home.view

import android.view.View
import androidx.fragment.app.Fragment

/**
 * A page's back button: closes the activity that shows the page.
 */
class BackClickListener(private val fragment: Fragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        // A fragment no longer attached has no activity, so the click then does nothing.
        fragment.activity?.finish()
    }
}
