/*
 * Spaces grid cells in four columns: each cell gets a 2-unit top gap, no bottom gap and 1-unit
 * sides, and the outer side of the first and last column widens to 3 units, where a unit is 4dp in
 * pixels.
 */
package app.home.category.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valdanor.pinduoduo.basekit.util.ScreenUtil

class GridSpacingDecoration(spanCount: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val offset = ScreenUtil.dpToPx(4f)
        val spanCount = 4
        // Position 5 gives column 1, so it is a middle cell.
        val column: Int = position % spanCount
        if (column == 0) {
            // 最左列：左侧留较大的边距
            outRect.set(offset * 3, offset * 2, offset, 0)

        } else if (column == spanCount - 1) {
            // 最右列：右侧留较大的边距
            outRect.set(offset, offset * 2, offset * 3, 0)
        } else {
            // 中间列：左右留相同的间隙
            outRect.set(offset, offset * 2, offset, 0)
        }
    }
}
