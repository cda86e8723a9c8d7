/*
 * Passes each click on as the clicked view's id with code 7 and no payload; nothing happens when
 * callback is null.
 */
package app.home.category.adapter

import android.view.View
import app.home.common.listener.ItemActionListener

class HomeSecondaryClickListener(private val callback: ItemActionListener?) : View.OnClickListener {
    override fun onClick(v: View) {
        callback?.onAction(v.id, 7, null)
    }
}
