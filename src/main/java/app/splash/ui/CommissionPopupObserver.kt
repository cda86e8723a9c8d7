package app.splash.ui

import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompatApi21
import android.text.TextUtils
import androidx.lifecycle.Observer
import app.common.AppFlags
import app.resource.Resource
import com.valdanor.tormero.network.protocol.home.CommissionCardPopupResp
import com.valdanor.tormero.network.vo.Status
import com.valdanor.tormero.personal.ui.commission_card.dialog.CommissionCardDialog
import com.valdanor.tormero.ui.MainActivity
import com.valdanor.pinduoduo.command_center.internal.CommandCommands
import com.valdanor.pinduoduo.event.center.EventCenter
import com.valdanor.pinduoduo.event.center.EventDispatchTask
import com.valdanor.pinduoduo.event.model.EventData
import com.valdanor.pinduoduo.event.thread.EventThreads

/**
 * 功能：
 * 1. 显示弹窗
 */
internal class CommissionPopupObserver<T>(private val activity: MainActivity) : Observer<Resource<CommissionCardPopupResp?>?> {
    /**
     * Ignores null resources, unsuccessful results and activities that fail the validity check.
     */
    override fun onChanged(resource: Resource<CommissionCardPopupResp?>?) {
        if (resource == null || !CommandCommands.isValidActivity(activity) || resource.status !== Status.SUCCESS) {
            return
        }

        val resp = resource.data
        // A missing response or result ends handling without retrying.
        val result = resp?.result ?: return
        val getCard = result.getCard
        if (getCard) {
            // The card is shown only on the first tab and at most once per process while the flag
            // stays set.
            if (activity.currentTabIndex == 0 && !AppFlags.commissionCardShown) {
                val newInstance = CommissionCardDialog()
                val bundle = Bundle()
                // The ratio goes to the dialog as the "ratio_int" argument.
                bundle.putInt("ratio_int", result.raseRatio)
                newInstance.arguments = bundle
                newInstance.show(activity.supportFragmentManager, "CommissionCardPopup")
                // 记录该弹窗的展示
                PlaybackStateCompatApi21.setPopTime("COMMISSION_CARD_DIALOG_KEY")
                // The flag is set after show, so later successful results on the same tab do not
                // open a second dialog.
                AppFlags.commissionCardShown = true
                // 弹窗曝光埋点
                val pageSn = activity.getPageSn()
                val pageId = activity.getPageId()
                val map = HashMap<String, String>(32)
                map["op"] = "impr"
                // The checks test the key literals, which are never empty, so both page fields are
                // always added.
                if (!TextUtils.isEmpty("page_id")) {
                    map["page_id"] = pageId
                }
                if (!TextUtils.isEmpty("page_sn")) {
                    map["page_sn"] = pageSn
                }
                // The element number is stored as its decimal string.
                map["page_el_sn"] = 4925665.toString()
                val eventData = EventData(map, false, true, null)
                // The condition tests null, so the else branch runs; both branches post the same
                // dispatch task.
                if (!TextUtils.isEmpty(null)) {
                    val eventCenter = EventCenter.Holder.instance
                    val eventHandler = EventThreads.eventHandler
                    val task = EventDispatchTask(eventCenter, null, eventData)
                    eventHandler.handler.post(task)
                } else {
                    val eventCenter = EventCenter.Holder.instance
                    val eventHandler = EventThreads.eventHandler
                    val task = EventDispatchTask(eventCenter, null, eventData)
                    eventHandler.handler.post(task)
                }
            }
        } else if (activity.isResumed && activity.currentTabIndex == 0
        ) { // 5s后再次查询一轮弹窗接口
            // No card yet: while resumed on the first tab, query again after 5000 ms; the response
            // returns here and can repeat the wait.
            activity.viewModel.queryPopupCommissionCardDelayed(5000L)
        }
    }
}
