/*
 * Moves the label strip's progress bar in step with horizontal scrolling. Positions are read from
 * the holder's label list, and the bar slides across the container's free width in proportion to
 * how far the strip has scrolled.
 */
package app.home.category.adapter

import androidx.recyclerview.widget.RecyclerView
import com.valdanor.core.log.Logger

class ScrollProgressListener(private val holder: LabelHolder) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        val range = holder.labelList.computeHorizontalScrollRange()
        val extend = holder.labelList.computeHorizontalScrollExtent()
        val offset = holder.labelList.computeHorizontalScrollOffset()
        Logger.d(
            ScrollProgressListener::class.java.name,
            "range = $range, extend = $extend, offset = $offset, progress = ${(extend + offset) * 1.0 / range}"
        )

        // Example: a 200px container and a 50px bar give 150px of travel. Range 2000, extent 1000
        // and offset 500 put the bar at 75px.
        val size = holder.progressContainer.width - holder.progressBar.width
        // If the content fits without scrolling, range equals extent and the bar stays at the
        // start.
        val scrollable = range - extend
        holder.progressBar.translationX = if (scrollable > 0) size * (offset * 1.0 / scrollable).toFloat() else 0f

    }
}
