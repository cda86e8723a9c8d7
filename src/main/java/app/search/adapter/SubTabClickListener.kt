/*
 * Handles a sub-tab click: it stores the new index, reports the option, then rebinds every row
 * with notifyDataSetChanged so the old tab loses its highlight.
 */
package app.search.adapter

import android.view.View
import com.valdanor.tormero.network.protocol.home.QueryOptListResp

class SubTabClickListener(
    private val holder: SubTabAdapter.SubTabViewHolder,
    private val index: Int,
    private val option: QueryOptListResp.Opt
) : View.OnClickListener {

    override fun onClick(v: View?) {
        holder.adapter.selectedPosition = index
        holder.adapter.listener?.onOptionSelected(option)
        holder.adapter.notifyDataSetChanged()
    }

}
