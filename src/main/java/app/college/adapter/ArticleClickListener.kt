/*
 * On a click, records a click event with page, element, index and title fields and posts it to the
 * event thread, then routes to the article's link if it has one.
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

/**
 * Reports the click on a course item and opens its link.
 */
internal class ArticleClickListener(val holder: ArticleItemViewHolder, val position: Int, val article: CollegeArticleData)
  : View.OnClickListener {
  override fun onClick(v: View?) {
    (holder.itemView.context as BaseActivity).also { activity ->
      val pageSn = activity.pageSn
      val pageId = activity.pageId
      // These are the event fields, all as strings; the page values come from the hosting
      // activity, which this cast requires to be a BaseActivity.
      val batch: MutableMap<String, String> = HashMap<String, String>(32).apply {

        put("op", "click")

        if (!TextUtils.isEmpty("page_id")) {
          put("page_id", pageId)
        }

        if (!TextUtils.isEmpty("page_sn")) {
          put("page_sn", pageSn)
        }

        // The element value depends only on whether the item sits on the first tab.
        val sn = if (holder.fragment.tabPosition == 0) "5283849" else "5283850"
        put("page_el_sn", sn)

        if (!TextUtils.isEmpty("course_idx")) {
          // This is the index within the section's courses, not the adapter position.
          val courseIdx = position.toString()
          put("course_idx", courseIdx)
        }

        if (!TextUtils.isEmpty("course_name")) {
          val courseName = article.title ?: ""
          put("course_name", courseName)
        }
      }

      val event = EventData(batch, false, true, null)
      val center = EventCenter.SingletonHolder.INSTANCE
      // The dispatch is posted to the event thread's handler, so the click returns without waiting
      // for it.
      EventThreads.eventThread.run {
        handler.post(EventDispatchTask(center, null, event))
      }
    }

    // With no ext or no link, the click is only reported.
    article.ext?.link?.let {
      (PlaybackStateCompatApi21.buildRouter(it) as RealRouter).go(holder.itemView.context)
    }
  }

}
