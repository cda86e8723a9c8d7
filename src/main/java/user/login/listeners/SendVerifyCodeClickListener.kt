/*
 * Requests a verification code for the typed phone number. A number that passes the format check
 * is sent to the view model's getVerifyCode along with an anti-content string built from the
 * context and current time; any other input shows a toast asking for a correct number.
 */
package user.login.listeners

import android.view.View
import android.widget.EditText
import app.ui.toast.task.ToastUtil
import com.valdanor.tormero.user.R
import com.valdanor.tormero.user.ui.LoginFragment
import com.valdanor.pinduoduo.foundation.util.TimeUtils
import com.valdanor.pinduoduo.secure.SecureNative
import java.util.regex.Pattern

class SendVerifyCodeClickListener(private val loginFragment: LoginFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val phoneInput = loginFragment.requireView().findViewById<EditText>(R.id.phoneInput)
        val text = phoneInput.text.toString()
        // 11-digit mobile number starting with 13 to 19
        if (!text.isBlank() && Pattern.compile("^1[3-9]\\d{9}$").matcher(text).matches()) {
            val antiContent = SecureNative.getDeviceInfo(
                loginFragment.context,
                TimeUtils.getCurrentTimeMillis()
            )
            loginFragment.viewModel.getVerifyCode(
                text,
                antiContent,
                1
            )
        } else {
            ToastUtil.showToastRes(R.string.user_please_input_correct_mobile_number)
        }
    }
}
