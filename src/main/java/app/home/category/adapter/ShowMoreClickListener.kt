/*
 * Forwards a show-more click as action code 5 with the channel view data. A null listener ignores
 * it.
 */
package app.home.category.adapter

import android.view.View
import app.home.common.listener.ItemActionListener

class ShowMoreClickListener(
    private val target: ItemActionListener?,
    private val data: HotSaleViewHolder.ChannelViewData
) : View.OnClickListener {

    override fun onClick(view: View) {
        target?.onAction(view.id, 5, data)
    }
}
