/*
 * Handles taps on a guide's close button. It reports a click event tagged with the page and the
 * one-based step, then asks the guide's callback to dismiss. The report is posted to the event
 * thread, so the dismissal does not wait for it.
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
 * 引导关闭按钮监听器
 */
class GuideCloseListener(val guide: GuideHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
        // 上报点击事件
        val pageInfo = guide.container.context as PageInfoProvider
        // The cast above needs a context that implements PageInfoProvider; otherwise the click
        // throws before anything is reported or dismissed.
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
        eventList["page_el_sn"] = 4859815.toString()
        // Steps are zero-based in GuideHolder but reported one-based, so step 0 is sent as "1".
        val stepId = "${(guide.step + 1)}"
        if (!TextUtils.isEmpty("step_id")) {
            eventList["step_id"] = stepId
        }
        val eventData = EventData(eventList, false, true, null)
        // isEmpty(null) is true, so the else branch runs; both branches post the same dispatch
        // task to the event thread's handler.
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

        // Dismissal comes last, after the report task has been queued.
        guide.guideInterface.dismiss()
    }
}
