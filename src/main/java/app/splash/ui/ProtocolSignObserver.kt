/*
 * Observes the protocol sign request for MainActivity and shows a success toast when a successful
 * resource arrives. The payload itself is never read.
 */
package app.splash.ui

import androidx.lifecycle.Observer
import app.resource.Resource
import app.ui.toast.task.ToastUtil
import com.valdanor.tormero.network.vo.Status
import com.valdanor.tormero.ui.MainActivity
import com.valdanor.pinduoduo.command_center.internal.CommandCommands

/**
 * 功能：
 * 1. 协议签署成功后提示
 */
internal class ProtocolSignObserver<T>(private val activity: MainActivity) : Observer<Resource<T>?> {
    override fun onChanged(resource: Resource<T>?) {
        // Null resources, an invalid activity and non-success statuses produce no toast.
        if (resource == null || !CommandCommands.isValidActivity(activity) || resource.status !== Status.SUCCESS) {
            return
        }
        ToastUtil.showToast("协议签署成功")
    }
}
