package app.shared.base.user.auth

import android.support.v4.media.session.PlaybackStateCompatApi21
import app.resource.Resource
import app.ui.toast.task.ToastUtil
import com.valdanor.pinduoduo.tracker.ImStrings
import com.valdanor.tormero.network.R
import com.valdanor.tormero.network.protocol.auth.LoginResp
import com.valdanor.tormero.network.vo.Status
import com.valdanor.tormero.services.usermanager.IUserManagerService
import com.valdanor.tormero.services.usermanager.TokenStatus
import com.valdanor.tormero.ui_controller.fragment.BaseFragment

/**
 * What the login pages do with a login's result (by code or by password).
 */
object LoginResultHandler {

    /**
     * A login the server accepted (the auth service has kept its token) is handed to the user
     * service, whose listeners hear the login, and the login pages close; any other result shows
     * its message: the call's, else the server's, else the network error.
     */
    @JvmStatic
    fun handleLoginResult(result: Resource<LoginResp>, fragment: BaseFragment) {
        // Both checks are needed: a call that itself succeeded can still carry a body that reports
        // a failed login.
        if (result.status == Status.SUCCESS && result.data?.success == true) {
            // Listeners hear of the login before the page closes.
            IUserManagerService.getService().tokenChange(TokenStatus.LOGIN)
            PlaybackStateCompatApi21.hideSoftKeyboard(fragment.activity)
            // Does nothing when the fragment is no longer attached to an activity.
            fragment.activity?.finish()
        } else {
            // The chain stops at the first non-null text, even an empty one, and showToast then
            // shows nothing.
            ToastUtil.showToast(
                result.message ?: result.data?.errorMsg ?: ImStrings.getString(R.string.network_error_retry_later)
            )
        }
    }
}
