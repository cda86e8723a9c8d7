/*
 * Retry action for the web page's network-error view. It hides the bpvNetworkError BlankPageView
 * and reloads the fragment's customWebView.
 */
package tormero.web.ui

import android.view.View
import com.valdanor.tormero.uikit.widget.BlankPageView
import com.valdanor.tormero.web.R
import com.valdanor.tormero.web.WebFragment

class NetworkErrorRetryListener(private val fragment: WebFragment) : BlankPageView.OnActionClickListener {

    override fun onActionClick(view: View) {
        // requireView needs the fragment's view to exist.
        fragment.requireView()
            .findViewById<BlankPageView>(R.id.bpvNetworkError)
            .visibility = View.GONE
        fragment.customWebView.reload()
    }
}
