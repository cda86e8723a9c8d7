/*
 * Watches the commission card info response and, once a successful result reports status 2, asks
 * the activity's view model to query the commission card popup.
 */
package app.splash.ui

import androidx.lifecycle.Observer
import app.resource.Resource
import com.valdanor.core.log.Logger
import com.valdanor.tormero.network.protocol.personal.CommissionCardInfoResp
import com.valdanor.tormero.network.vo.Status
import com.valdanor.tormero.ui.MainActivity
import com.valdanor.pinduoduo.command_center.internal.CommandCommands

internal class CommissionInfoObserver<T>(private val activity: MainActivity) :
    Observer<Resource<CommissionCardInfoResp?>?> {
    override fun onChanged(resource: Resource<CommissionCardInfoResp?>?) {
        // A null resource, an activity rejected by CommandCommands.isValidActivity, or any status
        // other than SUCCESS is ignored.
        if (resource == null || !CommandCommands.isValidActivity(activity) || resource.status !== Status.SUCCESS) {
            return
        }

        val result = resource.data?.result ?: return
        Logger.i(
            "MainActivity",
            "commissionCard status=" + result.status
        )
        // Any other status is only logged, so no popup query is made for it.
        if (result.status != 2) {
            Logger.i("MainActivity", "not ready to get card")
            return
        }
        activity.viewModel.queryPopupCommissionCard()
    }
}
