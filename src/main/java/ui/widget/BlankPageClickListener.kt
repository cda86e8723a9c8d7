/*
 * Forwards a click on any view to the BlankPageView's listener, or does nothing when it is null.
 */
package ui.widget

import android.view.View
import com.valdanor.tormero.uikit.widget.BlankPageView

class BlankPageClickListener(val view: BlankPageView) : View.OnClickListener {
    override fun onClick(v: View) {
        view.listener?.onActionClick(v)
    }
}
