/*
 * Forwards a click to the item action listener with the clicked view's id, action code 6 and the
 * channel data. Nothing happens when the listener is null.
 */
package app.home.category.adapter

import android.view.View
import app.home.common.listener.ItemActionListener

class ChannelDataClickListener(
    private val target: ItemActionListener?,
    private val data: FeedChannelViewHolder.FeedChannelData
) : View.OnClickListener {

    override fun onClick(view: View) {
        target?.onAction(view.id, 6, data)
    }
}
