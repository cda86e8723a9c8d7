/*
 * A TextSwitcher that cycles through the titles of notify items and opens the current item's
 * jumpUrl when clicked. Assigning the list stops any running cycle, resets the index and copies
 * the new items. It then creates the view factory lazily. A single item is shown without cycling;
 * two or more items start the runnable, which reposts itself every interval milliseconds.
 */
package com.valdanor.tormero.home.ui.widget

import android.content.Context
import android.support.v4.media.session.PlaybackStateCompatApi21
import android.util.AttributeSet
import android.view.View
import android.widget.TextSwitcher
import android.widget.ViewSwitcher
import app.home.holder.CircleTextViewFactory
import app.route.target.RealRouter
import com.valdanor.tormero.network.protocol.home.NotifyListResp

class HomeCircleTextSwitcher(context: Context, attrs: AttributeSet?) :
    TextSwitcher(context, attrs),
    View.OnClickListener {

    var list: MutableList<NotifyListResp.Result.NotifyItem> = mutableListOf()
        set(value) {
            // Cancels the pending switch first, so the old cycle never indexes into the new list.
            removeCallbacks(runnable)
            running = false
            index = 0
            field.clear()
            field.addAll(value)
            if (field.size > 0) {
                if (field.isNotEmpty() && !running) {
                    // A ViewSwitcher only accepts two child views, so the factory is installed
                    // once, on the first non-empty list.
                    if (viewFactory == null) {
                        viewFactory = CircleTextViewFactory(this)
                        setFactory(viewFactory)
                    }
                    if (field.size == 1) {
                        setText(field[0].title)
                    } else {
                        // The runnable pre-increments, so the first title shown is item 1. With 3
                        // items the order is 1, 2, 0, 1 and so on.
                        post(runnable)
                        running = true
                    }
                }
            }
        }

    /**
     * Delay in milliseconds, read on each repost, so a change applies from the next switch.
     */
    var interval: Long = 3000

    private var index: Int = 0

    private var viewFactory: ViewSwitcher.ViewFactory? = null

    private var running: Boolean = false

    /**
     * Throws if the list is empty; index is reset to zero whenever the list is replaced.
     */
    override fun onClick(v: View) {
        val url = list[index].jumpUrl
        if (!url.isNullOrBlank()) {
            // Build a route from the jump URL and open it.
            (PlaybackStateCompatApi21.buildRouter(url) as RealRouter).go(context)
        }
    }

    var runnable: Runnable = object : Runnable {
        override fun run() {
            // Past the last item, the index wraps back to 0.
            if (++index < list.size) {
                setText(list[index].title)
            } else {
                index = 0
                setText(list[index].title)
            }
            // Removing before reposting keeps at most one pending copy of this runnable.
            removeCallbacks(this)
            if (running) {
                postDelayed(this, interval)
            }
        }
    }
}
