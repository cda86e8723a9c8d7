/*
 * Handles taps on a guide's next button. It reports the click with the page and the one-based
 * step, then either dismisses the guide or moves to the following step, depending on closeOnClick.
 * The report is queued on the event thread before the callback runs.
 */
package app.guide

import android.text.TextUtils
import android.view.View
import com.valdanor.pinduoduo.event.center.EventCenter
import com.valdanor.pinduoduo.event.center.EventDispatchTask
import com.valdanor.pinduoduo.event.model.EventData
import com.valdanor.pinduoduo.event.thread.EventThreads
import impr.PageInfoProvider

/**
 * 引导下一步按钮监听器
 */
class GuideNextListener(val guide: GuideHolder, val closeOnClick: Boolean) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // 上报点击事件
        val pageInfo = guide.container.context as PageInfoProvider
        val pageSn = pageInfo.pageSn
        val pageId = pageInfo.pageId
        val eventList = HashMap<String, String>(32)
        eventList["op"] = "click"
        if (!TextUtils.isEmpty("page_id")) {
            eventList["page_id"] = pageId
        }
        if (!TextUtils.isEmpty("page_sn")) {
            eventList["page_sn"] = pageSn
        }
        // This page_el_sn differs from the close listener's, so clicks on the two buttons can be
        // told apart.
        eventList["page_el_sn"] = 4859816.toString()
        val stepId = "${(guide.step + 1)}"
        if (!TextUtils.isEmpty("step_id")) {
            eventList["step_id"] = stepId
        }
        val eventData = EventData(eventList, false, true, null)
        // With a null argument isEmpty is true, so the else path runs; either branch posts the
        // same task to the event thread's handler.
        if (!TextUtils.isEmpty(null)) {
            val eventCenter = EventCenter.SingletonHolder.INSTANCE
            val dispatcher = EventThreads.eventThread
            val task = EventDispatchTask(eventCenter, null, eventData)
            dispatcher.handler.post(task)
        } else {
            val eventCenter = EventCenter.SingletonHolder.INSTANCE
            val dispatcher = EventThreads.eventThread
            val task = EventDispatchTask(eventCenter, null, eventData)
            dispatcher.handler.post(task)
        }

        // 进入下一步或关闭
        if (closeOnClick) {
            // With closeOnClick set, this button ends the guide instead of advancing it.
            guide.guideInterface.dismiss()
        } else {
            // goToStep receives step + 1, for example 2 when this guide is at step 1.
            guide.guideInterface.goToStep(guide.step + 1)
        }
    }
}
