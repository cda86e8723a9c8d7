/*
 * Decorates grid items whose view type is 2 with spacing and filled bars, skipping other types and
 * views without an adapter position in both passes. getItemOffsets reserves a top gap and half the
 * item spacing toward the grid's middle. onDraw paints a bar over each item's top gap plus a
 * vertical bar centred on the list's width.
 */
package app.home.search.suggestion

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valdanor.pinduoduo.basekit.util.ScreenUtil

/**
 * 分割线 RV装饰器
 */
class SuggestionDividerDecoration : RecyclerView.ItemDecoration() {
    /**
     * onDraw reuses this one Rect for every child to receive its decorated bounds, instead of
     * allocating one per loop pass.
     */
    private val bounds: Rect = Rect()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val firstRowOffset: Int = ScreenUtil.dpToPx(1f)
    private val itemSpacing: Int = ScreenUtil.dpToPx(3f)
    /**
     * Values are converted from dp to pixels, and integer division rounds down, e.g. a spacing of
     * 9px gives 4, so the two halves sum to 8 rather than 9.
     */
    private val halfSpacing: Int = itemSpacing / 2

    init {
        paint.color = Color.parseColor("#ededed");
        paint.style = Paint.Style.FILL;
    }

    /**
     * Lays out viewType 2 items in two columns: the left column gets right padding, the right
     * column left padding, both half the gap. The column is the item's span index, since a
     * header row before the items shifts their positions.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        parent.adapter?.also { adapter ->
            parent.getChildAdapterPosition(view).also { pos ->
                if (pos == RecyclerView.NO_POSITION) {
                    return
                }
                //仅处理 viewType 为 2 的条目
                if (adapter.getItemViewType(pos) != 2) {
                    return
                }
                // Adapter positions 0 and 1 get the 1dp top offset, and later positions get the
                // full spacing.
                val top = if (pos < 2) firstRowOffset else itemSpacing
                if ((view.layoutParams as GridLayoutManager.LayoutParams).spanIndex == 0) {
                    outRect.set(0, top, halfSpacing, 0)
                } else {
                    outRect.set(halfSpacing, top, 0, 0)
                }
            }
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        parent.adapter?.let { adapter ->
            canvas.save()
            parent.childCount.let { childCount ->
                for (i in 0 until childCount) {
                    parent.getChildAt(i).let { child ->
                        parent.getChildAdapterPosition(child).also { pos ->
                            if (pos == RecyclerView.NO_POSITION) {
                                // return@let skips only this child, and the loop goes on with the
                                // next one.
                                return@let
                            }
                            //仅处理 viewType 为 2 的条目
                            if (adapter.getItemViewType(pos) != 2) {
                                return@let
                            }
                            // If no layout manager is set, bounds keep the values from the
                            // previous child.
                            parent.layoutManager?.getDecoratedBoundsWithMargins(child, bounds)
                            canvas.drawRect(Rect(bounds.left, bounds.top, bounds.right, bounds.top + itemSpacing), paint)
                            // The vertical bar is itemSpacing wide and starts halfSpacing left of
                            // the centre, spanning the child's height, e.g. width 1080 and spacing
                            // 9 draws from x 536 to 545.
                            canvas.drawRect(Rect(parent.width / 2 - halfSpacing, child.top, parent.width / 2 - halfSpacing + itemSpacing, child.bottom), paint)
                        }
                    }
                }
            }
            canvas.restore()
        }
    }
}
