/*
 * Binds the view model's current suggestion list to single-text rows, and the item count follows
 * the LiveData value, zero when it is null. Each row greys the first occurrence of the current
 * keyword in its suggestion text. It also attaches a click listener carrying that text, which
 * starts a search through the fragment's parent.
 */
package app.home.search.suggestion

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.StringHelper
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.ui.search.SearchSuggestionFragment

class SuggestionAdapter(val model: SuggestionViewModel, val fragment: SearchSuggestionFragment) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = model.suggestions.value?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SuggestionViewHolder).let { holder ->
            val list = model.suggestions.value
            // A null keyword becomes "", for which indexOf returns 0, so the colouring branch is
            // taken.
            val keyword = model.currentKeyword ?: ""
            list?.let { resultList ->
                val s = resultList[position].suggestion ?: ""
                // indexOf finds only the first match, e.g. keyword "ab" in "xabab" gives 1, which
                // is passed to the helper as both index arguments.
                val index = s.indexOf(keyword)
                if (index >= 0) {
                    // 关键词变色
                    val style = SpannableString(s)
                    StringHelper.applyColorSpan(
                        keyword,
                        index,
                        style,
                        ForegroundColorSpan(Color.parseColor("#9c9c9c")),
                        index,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    holder.textView.text = style
                } else {
                    holder.textView.text = s
                }
                // A null suggestion becomes "", so its listener does nothing, since
                // SuggestionClickListener ignores empty keywords.
                holder.textView.setOnClickListener(SuggestionClickListener(this, s))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SuggestionViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.home_search_suggestion_item,
                parent,
                false
            )
        )
    }

    class SuggestionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.home_search_suggestion_item_text)
    }
}
