/*
 * Flips a tag label's selected state on each tap and mirrors it in the adapter's selectedTags,
 * storing the tag at the position captured at bind.
 */
package app.search.adapter

import android.view.View

class FilterTagClickListener(
        private val adapter: FilterTagAdapter,
        private val holder: FilterTagAdapter.FilterTagHolder, private val position: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        view.isSelected = !view.isSelected
        if (view.isSelected) {
            adapter.selectedTags[holder] = adapter.tags[position]
        } else {
            adapter.selectedTags.remove(holder)
        }
    }
}
