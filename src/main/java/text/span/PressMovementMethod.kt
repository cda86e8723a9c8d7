/*
 * Extends LinkMovementMethod so a TextView can press and click PressSpan spans. For down, up and
 * cancel events it maps the touch to a character offset. Down marks the spans at that offset as
 * pressed; up first clicks the first span there, then up or cancel clears every PressSpan in the
 * text. Each event still goes on to LinkMovementMethod.
 */
package text.span

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.widget.TextView

/**
 * 处理按下状态
 */
class PressMovementMethod : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_CANCEL) {
            var x = event.x.toInt()
            var y = event.y.toInt()
            // Removing padding and adding scroll turns view coordinates into layout coordinates,
            // so scrolled text maps to the right line.
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop
            // 加上滚动的位移
            x += widget.scrollX
            y += widget.scrollY

            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())
            // 这一段代码主要是判断是否点中PressSpan这个Span。
            val link = buffer.getSpans(off, off, PressSpan::class.java)
            if (link.isNotEmpty()) {
                if (action == MotionEvent.ACTION_UP) {
                    // Only the first span at the offset gets the click.
                    link[0].onClick(widget)
                }
            }
            if (action == MotionEvent.ACTION_DOWN) {
                // 设置点中的按下状态
                val presses = buffer.getSpans(off, off, PressSpan::class.java)
                if (presses?.isNotEmpty() == true) {
                    for (press in presses) {
                        press.setPressed(true)
                        widget.invalidate()
                    }
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Release clears all PressSpans, not only those under the finger, so a span the
                // finger slid off still resets.
                val presses = buffer.getSpans(0, buffer.length, PressSpan::class.java)
                if (presses.isNotEmpty()) {
                    for (press in presses) {
                        press.setPressed(false)
                        widget.invalidate()
                    }
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }

    companion object {

        /**
         * Created lazily on first use and shared by every span that installs it.
         */
        private var instance: PressMovementMethod? = null

        fun getInstance(): PressMovementMethod? {
            if (null == instance) {
                instance = PressMovementMethod()

            }
            return instance
        }
    }
}
