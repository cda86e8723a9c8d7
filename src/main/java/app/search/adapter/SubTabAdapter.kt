/*
 * Shows a row of sub-tabs from childOpts and highlights the one at selectedPosition. Each bind
 * marks the container selected and bolds the title for that position only. It also attaches a
 * SubTabClickListener that moves the selection and reports it through listener.
 */
package app.search.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.goods.callback.GoodsOptionCallback
import com.valdanor.tormero.home.R
import com.valdanor.tormero.network.protocol.home.QueryOptListResp

class SubTabAdapter(
    val childOpts: List<QueryOptListResp.Opt>,
    val listener: GoodsOptionCallback?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts at 0, so the first tab is highlighted before any click; SubTabClickListener updates
     * it on click.
     */
    var selectedPosition = 0

    override fun getItemCount(): Int {
        return childOpts.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder as SubTabViewHolder) {
            val option = childOpts[position]
            // Selection state and bold text are both set on every bind, so a recycled row loses
            // the highlight of its previous position.
            container.isSelected = position == selectedPosition
            titleView.text = option?.optName
            titleView.paint.isFakeBoldText = (selectedPosition == position)
            container.setOnClickListener(SubTabClickListener(this, position, option))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.home_sub_tab_item, parent, false
        )
        return SubTabViewHolder(view)
    }

    inner class SubTabViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val rootView = view
        val container: LinearLayout = rootView.findViewById(R.id.ll_sub_tab)
        val titleView: TextView = rootView.findViewById(R.id.tv_sub_tab)

        // Owning adapter, used by the click listener
        val adapter: SubTabAdapter
            get() = this@SubTabAdapter

    }

}
