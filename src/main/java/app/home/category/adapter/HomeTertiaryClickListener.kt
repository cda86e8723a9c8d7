/*
 * Forwards clicks as view id, fixed code 7 and a null payload; clicks are dropped when no callback
 * exists.
 */
package app.home.category.adapter

import android.view.View
import app.home.common.listener.ItemActionListener

class HomeTertiaryClickListener(private val callback: ItemActionListener?) :
    View.OnClickListener {
    override fun onClick(v: View) {
        callback?.onAction(v.id, 7, null)

    }
}
