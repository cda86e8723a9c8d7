/*
 * Click handler that closes the media browser activity on any tap.
 */
package app.media.adapter

import android.view.View
import com.valdanor.tormero.media.browser.MediaBrowserActivity

class BrowserCloseListener(val activity: MediaBrowserActivity): View.OnClickListener{
    override fun onClick(v: View?) {
        activity.finish()
    }
}
