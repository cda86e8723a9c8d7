/*
 * Sends label clicks to the adapter's clickListener with the clicked view's id and the holder's
 * position.
 */
package app.home.category.adapter

import android.view.View
import app.home.category.adapter.LabelHolder.LabelAdapter

/**
 * 标签点击监听器
 */
class LabelClickListener(
    private val adapter: LabelAdapter,
    private val holder: LabelAdapter.LabelItemHolder,
) :
    View.OnClickListener {
    override fun onClick(v: View) {
        // Both the listener and the position are read at click time, so a listener set later still
        // gets the click.
        adapter.clickListener?.onItemClick(v.id, holder.adapterPosition)
    }
}
