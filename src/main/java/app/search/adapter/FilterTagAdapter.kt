/*
 * Shows filter tags as selectable text labels and records the chosen ones in selectedTags, keyed
 * by view holder. Each bind sets the label text and clears a holder's stale selection. It then
 * restores the selected state from the map and attaches a FilterTagClickListener, which updates
 * the same map on taps.
 */
package app.search.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valdanor.tormero.home.R
import com.valdanor.tormero.network.protocol.home.ActivityListResp

class FilterTagAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var tags: List<ActivityListResp.Result.Tag> = listOf()
    /**
     * Keyed by holder rather than by position. Because holders are recycled, an entry is dropped
     * once scrolling rebinds its view to a different tag.
     */
    val selectedTags = hashMapOf<FilterTagHolder, ActivityListResp.Result.Tag>()

    override fun getItemCount() = tags.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FilterTagHolder(LayoutInflater.from(parent.context).inflate(R.layout.home_search_goods_filter_tag_layout, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as FilterTagHolder
        holder.label.text = tags[position].filterName
        if (selectedTags[holder] != tags[position]) {
            selectedTags.remove(holder)
        }
        // A label is highlighted only when its holder's entry equals the tag now at this position.
        holder.label.isSelected = selectedTags[holder] == tags[position]
        // A new listener is made on every bind, so it always carries the position of this bind.
        holder.label.setOnClickListener(FilterTagClickListener(this, holder, position))
    }

    class FilterTagHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The inflated layout root must itself be a TextView, or this cast throws when the holder
         * is created.
         */
        val label = itemView as TextView
    }
}
