/*
 * Spaces filter tags laid out three per row: 8dp to the right of every item not in the last column
 * and 8dp below every item not in the last row.
 */
package app.home.holder

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import app.search.adapter.FilterTagAdapter
import com.valdanor.pinduoduo.basekit.util.ScreenUtil

class FilterTagItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, position: Int, parent: RecyclerView) {
        val adapter = parent.adapter as? FilterTagAdapter
        val tags = adapter?.tags
        if (tags.isNullOrEmpty()) return

        val spanCount = 3 // 列数
        val lastColIndex = spanCount - 1
        // a full last row holds spanCount items
        val lastRowCount = if (tags.size % spanCount == 0) spanCount else tags.size % spanCount
        val colIndex = position % spanCount
        // With 7 tags the last row holds 1, so only position 6 counts as last row, while position
        // 4 gets both the right and the bottom gap.
        val lastRow = (tags.size - position) <= lastRowCount

        if (colIndex != lastColIndex) {
            outRect.right = ScreenUtil.dpToPx(8f) // 列间距
        }

        if (!lastRow) {
            outRect.bottom = ScreenUtil.dpToPx(8f) // 行间距
        }
    }
}
