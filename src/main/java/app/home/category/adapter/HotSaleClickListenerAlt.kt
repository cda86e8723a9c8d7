/*
 * Sends the same action code 7 with no data as HotSaleClickListener. A null listener ignores the
 * click.
 */
package app.home.category.adapter

import android.view.View
import app.home.common.listener.ItemActionListener

class HotSaleClickListenerAlt(
    private val target: ItemActionListener?
) : View.OnClickListener {

    override fun onClick(view: View) {
        target?.onAction(view.id, 7, null)
    }
}
