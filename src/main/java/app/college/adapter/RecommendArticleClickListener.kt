/*
 * Handles a tap on a recommended article card. First it builds a map of click-tracking parameters
 * from the hosting activity, the fragment's tab and the article. It posts that map as an EventData
 * on the event thread's handler. Then it routes to the article's link, if there is one.
 */
package app.college.adapter

import android.support.v4.media.session.PlaybackStateCompatApi21
import android.text.TextUtils
import android.view.View
import app.route.target.RealRouter
import com.valdanor.tormero.college.entity.CollegeArticleData
import com.valdanor.tormero.ui_controller.activity.BaseActivity
import com.valdanor.pinduoduo.event.center.EventCenter
import com.valdanor.pinduoduo.event.center.EventDispatchTask
import com.valdanor.pinduoduo.event.model.EventData
import com.valdanor.pinduoduo.event.thread.EventThreads

class RecommendArticleClickListener(
    val holder: ArticleItemHolder,
    val position: Int,
    val article: CollegeArticleData
): View.OnClickListener {
    override fun onClick(v: View?) {
        // This cast throws if the card is hosted by anything other than a BaseActivity.
        val activity = holder.itemView.context as BaseActivity
        val pageSn = activity.getPageSn()
        val pageId = activity.getPageId()

        // click tracking parameters
        val params: MutableMap<String, String> = HashMap(32)
        params["op"] = "click"
        if (!TextUtils.isEmpty("page_id")) {
            params["page_id"] = pageId
        }
        if (!TextUtils.isEmpty("page_sn")) {
            params["page_sn"] = pageSn
        }
        // The element code depends on the tab: tab 0 uses one value, and every other tab uses the
        // second.
        params["page_el_sn"] = (if (holder.fragment.tabPosition == 0) 5283849 else 5283850).toString()
        // This is the adapter position captured when the card was bound, not the position at click
        // time.
        val courseIndex = position.toString()
        if (!TextUtils.isEmpty("course_idx")) {
            params["course_idx"] = courseIndex
        }
        // A null title is reported as an empty string.
        val title = article.title ?: ""
        if (!TextUtils.isEmpty("course_name")) {
            params["course_name"] = title
        }
        val eventData = EventData(params, false, true, null)
        if (!TextUtils.isEmpty(null)) {
            val center = EventCenter.SingletonHolder.INSTANCE
            // The dispatch task is posted to the event thread, so tracking does not run on the
            // click thread.
            EventThreads.eventThread.handler.post(EventDispatchTask(center, null, eventData))
        } else {
            val center = EventCenter.SingletonHolder.INSTANCE
            EventThreads.eventThread.handler.post(EventDispatchTask(center, null, eventData))
        }

        // open the article link
        val link = article.ext?.link
        // An article with no link is still tracked but opens nothing.
        if (link != null) {
            val context = holder.itemView.context
            (PlaybackStateCompatApi21.buildRouter(link) as RealRouter).go(context)
        }
    }

}
