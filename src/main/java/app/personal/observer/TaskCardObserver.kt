/*
 * Passes task card data to fragment.taskCardController. It does so only when the payload is a
 * non-null Resource, the fragment is alive, the status ordinal is 0 and the response reports
 * success.
 */
package app.personal.observer

import androidx.lifecycle.Observer
import app.resource.Resource
import com.valdanor.tormero.network.protocol.personal.TaskCardInfoResp
import com.valdanor.tormero.personal.ui.PersonalFragmentV2
import com.valdanor.pinduoduo.command_center.internal.CommandCommands

/**
 * 我的-任务卡 TaskCardViewHolder 数据更新回调
 */
class TaskCardObserver(
    @JvmField val fragment: PersonalFragmentV2,
) : Observer<Any> {

    override fun onChanged(t: Any?) {
        val resp = t as Resource<TaskCardInfoResp>? ?: return
        if (!CommandCommands.isFragmentAlive(fragment)) return
        // 状态序号 0 表示成功
        if (resp.status.ordinal != 0) return
        val info = resp.data ?: return
        if (!info.success) return
        // A missing controller drops the update without logging. bind receives info.result
        // unchanged.
        val controller = fragment.taskCardController ?: return
        controller.bind(info.result)
    }
}
