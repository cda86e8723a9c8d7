/*
 * Handles a tap on a label. It logs a click event with the page's identifiers and the label's
 * index and title, then opens the label's router target. A label without a router falls back to
 * checking two stored ids. Either one missing sends the user to the login page; otherwise a
 * network-error toast is shown.
 */
package app.home.category.adapter

import android.support.v4.media.session.PlaybackStateCompatApi21
import app.common.KvStore
import app.route.target.RealRouter
import app.ui.toast.task.ToastUtil
import com.valdanor.tormero.easy_router.oldtable.RouterConfig
import com.valdanor.tormero.network.protocol.home.QueryLabelInfoResp
import com.valdanor.pinduoduo.event.center.EventCenter
import com.valdanor.pinduoduo.event.center.EventDispatchTask
import com.valdanor.pinduoduo.event.model.EventData
import com.valdanor.pinduoduo.event.thread.EventThreads
import impr.PageInfoProvider
import java.util.HashMap
import java.util.Objects
import ui.listener.IndexChangeListener

class LabelItemClickHandler(private val holder: LabelHolder, private val labels: MutableList<QueryLabelInfoResp.Result.Info?>) :
    IndexChangeListener {
    override fun onItemClick(viewId: Int, position: Int) {

        // The position is the label's index; an unknown position is ignored without reporting or
        // navigating.
        val info = labels.getOrNull(position)
        if (info != null) {
            // The item view's context must implement PageInfoProvider; any other context makes
            // this cast throw.
            val context = holder.itemView.context as PageInfoProvider
            val pageSn = context.getPageSn()
            val pageId = context.getPageId()
            // 点击埋点
            val params: MutableMap<String?, String?> = HashMap<String?, String?>(32).apply {
                put("op", "click")
                put("page_id", pageId)
                put("page_sn", pageSn)
                // page_el_sn is fixed, while button_idx and button_name identify which label was
                // tapped.
                put("page_el_sn", 4265072.toString())
                put("button_idx", position.toString())
                put("button_name", info.title)
            }

            // The click event is posted to the event thread so the click itself is not
            // delayed.
            val eventData = EventData(params, false, true, null)
            val center = EventCenter.SingletonHolder.INSTANCE
            Objects.requireNonNull(center)
            EventThreads.eventThread.handler.post(EventDispatchTask(center, null, eventData))

            val router = info.router
            if (router.isNullOrBlank()) {

                val tormeRoPassportId: String? =
                    KvStore.sDefault.getString("KV_DDJB_PASS_ID", "")

                // 未登录时跳转登录页
                val toLogin =
                    tormeRoPassportId.isNullOrBlank() ||
                        KvStore.sDefault.getString("KV_DUO_ID", "").orEmpty().isBlank()
                if (toLogin) {
                    (PlaybackStateCompatApi21.buildRouter(RouterConfig.FragmentType.LOGIN.tabName) as RealRouter)
                        .go(holder.itemView.context)
                    // Records on the shared companion flag that login was opened from a label.
                    LabelHolder.labelShown = true;
                } else {
                    ToastUtil.showToast("网络错误，请刷新页面")
                }

            } else {
                (PlaybackStateCompatApi21.buildRouter(router) as RealRouter).go(holder.itemView.context)
            }
        }

    }
}
