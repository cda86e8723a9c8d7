/*
 * Holds the views of an empty-result suggestion row, looked up once at construction: a title, a
 * tag group and a recommendation title. It also keeps the owning SearchResultFragment so click
 * listeners can reach that fragment's parent.
 */
package app.home.search.suggestion

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.ui.SearchResultFragment
import com.valdanor.tormero.uikit.widget.TagViewGroup

class EmptySuggestionViewHolder(val fragment: SearchResultFragment, itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    val titleView: TextView = itemView.findViewById(R.id.app_search_empty_suggestion_title)
    val tagGroup: TagViewGroup = itemView.findViewById(R.id.app_search_empty_suggestion_list)

    val recTitleView: View = itemView.findViewById(R.id.home_search_rec_title)
}
