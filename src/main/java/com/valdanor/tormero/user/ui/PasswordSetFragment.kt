/*
 * Runs a screen where the user enters a phone number, an SMS code and a new password, then submits
 * them through LoginViewModel. Click listeners and text watchers registered in onViewCreated read
 * the EditTexts directly, enable or disable the code and confirm buttons, and call
 * viewModel.getVerifyCode or viewModel.setPassword. onActivityCreated observes the two matching
 * results and shows toasts. A successful code request starts a 60-second countdown stored in
 * countDownJob, which the phone watcher checks before re-enabling the code button. After a
 * successful password set, the phone and password are copied into the password login fragment and
 * the screen goes back.
 */
package com.valdanor.tormero.user.ui

import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompatApi21
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.valdanor.tormero.network.vo.Status
import com.valdanor.tormero.ui_controller.fragment.BaseFragment
import com.valdanor.tormero.uikit.widget.PddTitleBar
import com.valdanor.tormero.user.R
import com.valdanor.tormero.user.viewmodel.LoginViewModel
import com.valdanor.pinduoduo.command_center.internal.CommandCommands
import com.valdanor.pinduoduo.foundation.util.TimeUtils
import com.valdanor.pinduoduo.secure.SecureNative
import com.valdanor.pinduoduo.tracker.ImStrings
import app.common.EventObserver
import app.ui.toast.task.ToastUtil
import app.validation.isValidPassword
import app.validation.isValidPhone
import app.validation.isValidVerifyCode
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.regex.Pattern

/**
 * 设置密码页面
 */
class PasswordSetFragment : BaseFragment() {

    /**
     * The factory ignores modelClass and always builds a LoginViewModel with its no-argument
     * constructor; the by viewModels delegate scopes that instance to this fragment.
     */
    private val viewModel: LoginViewModel by viewModels {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return LoginViewModel() as T
            }
        }
    }

    /**
     * 倒计时任务
     */
    private var countDownJob: Job? = null

    /**
     * Observers are registered here, after onViewCreated, and bound to viewLifecycleOwner, so they
     * stop delivering once the view is destroyed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Handles the SMS code request result. The countdown starts only when the status is
        // SUCCESS and the response body also reports isSuccess; every other case only shows a
        // toast.
        viewModel.getVerifyCodeResult.observe(viewLifecycleOwner, EventObserver { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    val resp = resource.data
                    if (resp?.isSuccess == true) {
                        ToastUtil.showDrawableToast(
                            getString(R.string.user_get_verify_code_success),
                            ContextCompat.getDrawable(CommandCommands.appContext, R.drawable.user_ic_success),
                            17,
                            0
                        )
                        // Focus moves to the code field so the user can type the code as soon as
                        // it arrives.
                        requireView().findViewById<EditText>(R.id.verifyCodeInput).requestFocus()

                        requireView().findViewById<TextView>(R.id.verifyCodeBtn).isEnabled = false
                        // The job runs in the view's lifecycle scope, so destroying the view
                        // cancels the countdown partway through.
                        countDownJob = viewLifecycleOwner.lifecycleScope.launch {
                            verifyCodeCountDown()
                        }
                    } else {
                        // The error text is taken from resource.message first, then from the
                        // body's errorMsg, and falls back to the generic retry string when both
                        // are null.
                        val tip = resource.message ?: resp?.errorMsg
                        ToastUtil.showToast(tip
                                ?: getString(R.string.network_error_retry_later))
                    }
                }
                else -> {
                    val tip = resource.message ?: resource.data?.errorMsg
                    ToastUtil.showToast(tip
                            ?: getString(R.string.network_error_retry_later))
                }
            }
        })

        // Handles the set-password result. Success needs both the SUCCESS status and resp.success
        // == true; otherwise the same message fallback order as the code result applies.
        viewModel.setPasswordResult.observe(viewLifecycleOwner, EventObserver { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    val resp = resource.data
                    if (resp?.success == true) {
                        ToastUtil.showToastRes(R.string.user_set_password_success)
                        viewLifecycleOwner.lifecycleScope.launch {
                            // Waits 1500 ms so the success toast is visible before leaving. If the
                            // view is destroyed during the wait, the coroutine is cancelled and
                            // nothing below runs.
                            delay(1500)
                            // 设置密码成功后，返回密码登录页面，并将密码填入
                            activity?.supportFragmentManager?.findFragmentByTag("password_login_fragment")?.let {
                                // The values are copied only when the fragment with that tag
                                // exists and is a PasswordLoginFragment. Its view must still
                                // exist, because requireView throws otherwise.
                                if (it is PasswordLoginFragment) {
                                    val phoneNum = requireView().findViewById<EditText>(R.id.phoneInput).text.toString()
                                    val passwordStr = requireView().findViewById<EditText>(R.id.passwordInput).text.toString()
                                    it.requireView().findViewById<EditText>(R.id.phoneInput).setText(phoneNum)
                                    it.requireView().findViewById<EditText>(R.id.passwordInput).setText(passwordStr)
                                }
                            }
                            // Going back runs even when no login fragment was found to receive the
                            // credentials.
                            activity?.onBackPressed()
                        }
                    } else {
                        val tip = resource.message ?: resp?.errorMsg
                        ToastUtil.showToast(tip
                                ?: getString(R.string.network_error_retry_later))
                    }
                }
                else -> {
                    val tip = resource.message ?: resource.data?.errorMsg
                    ToastUtil.showToast(tip
                            ?: getString(R.string.network_error_retry_later))
                }
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_set_password, container, false)
    }

    override fun onDestroyView() {
        // The keyboard is hidden before super.onDestroyView, while the activity is still
        // available.
        PlaybackStateCompatApi21.hideSoftKeyboard(activity)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 手机号输入框内容清除按钮
        requireView().findViewById<ImageView>(R.id.phoneInputClear).setOnClickListener {
            requireView().findViewById<EditText>(R.id.phoneInput).setText("")
        }

        // 验证码输入框内容清除按钮
        requireView().findViewById<ImageView>(R.id.verifyCodeInputClear).setOnClickListener {
            requireView().findViewById<EditText>(R.id.verifyCodeInput).setText("")
        }

        // 获取验证码按钮点击事件
        requireView().findViewById<TextView>(R.id.verifyCodeBtn).setOnClickListener {
            sendVerifyCode()
        }

        // 密码内容清除按钮
        requireView().findViewById<ImageView>(R.id.passwordInputClear).setOnClickListener {
            requireView().findViewById<EditText>(R.id.passwordInput).setText("")
        }

        // 密码是否可见按钮
        requireView().findViewById<ImageView>(R.id.passwordVisibilityBtn).setOnClickListener {
            // Masking with TYPE_MASK_VARIATION isolates the variation bits. If the field has
            // neither password variation, the click does nothing.
            when (requireView().findViewById<EditText>(R.id.passwordInput).inputType and InputType.TYPE_MASK_VARIATION) {
                InputType.TYPE_TEXT_VARIATION_PASSWORD -> {
                    requireView().findViewById<EditText>(R.id.passwordInput).inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    requireView().findViewById<ImageView>(R.id.passwordVisibilityBtn)
                        .setImageResource(R.drawable.user_password_eye_open)
                    // Setting inputType can move the caret, so the selection is reset to the end
                    // of the text after each toggle.
                    requireView().findViewById<EditText>(R.id.passwordInput).setSelection(
                        requireView().findViewById<EditText>(R.id.passwordInput).text.toString().length)
                }
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD -> {
                    requireView().findViewById<EditText>(R.id.passwordInput).inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    requireView().findViewById<ImageView>(R.id.passwordVisibilityBtn)
                        .setImageResource(R.drawable.user_password_eye_closed)
                    requireView().findViewById<EditText>(R.id.passwordInput).setSelection(
                        requireView().findViewById<EditText>(R.id.passwordInput).text.toString().length)
                }
            }
        }

        // 获取验证码按钮点击
        requireView().findViewById<TextView>(R.id.verifyCodeBtn).setOnClickListener {
            sendVerifyCode()
        }

        // 确认按钮点击事件
        requireView().findViewById<Button>(R.id.confirmBtn).setOnClickListener {
            // These checks use the app.validation helpers, not the regexes in updateConfirmButton.
            // Each failure shows its own toast and stops before any request is made.
            val phoneStr = requireView().findViewById<EditText>(R.id.phoneInput).text.toString()
            if (!isValidPhone(phoneStr)) {
                ToastUtil.showToastRes(R.string.user_please_input_correct_mobile_number)
                return@setOnClickListener
            }
            val verifyCodeStr = requireView().findViewById<EditText>(R.id.verifyCodeInput).text.toString()
            if (!isValidVerifyCode(verifyCodeStr)) {
                ToastUtil.showToastRes(R.string.user_please_input_correct_verify_code)
                return@setOnClickListener
            }
            val passwordStr = requireView().findViewById<EditText>(R.id.passwordInput).text.toString()
            if (isValidPassword(passwordStr)) {
                viewModel.setPassword(phoneStr, verifyCodeStr, passwordStr)
            } else {
                // For a rejected password no request is sent; validatePassword decides whether the
                // format tip is shown.
                validatePassword()
            }
        }

        // 手机号码输入监听器
        requireView().findViewById<EditText>(R.id.phoneInput).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // 确认按钮
                updateConfirmButton()

                // 清除按钮
                requireView().findViewById<ImageView>(R.id.phoneInputClear).visibility =
                    if (requireView().findViewById<EditText>(R.id.phoneInput).text.toString().isEmpty()) View.GONE else View.VISIBLE

                // An empty phone field always disables the code button. A non-empty one re-enables
                // it only when no countdown is running; countDownJob being null counts as not
                // running. The countdown can therefore never be cut short by typing.
                when {
                    requireView().findViewById<EditText>(R.id.phoneInput).text.toString().isEmpty() -> {
                        // 获取验证码按钮
                        if (requireView().findViewById<TextView>(R.id.verifyCodeBtn).isEnabled) {
                            requireView().findViewById<TextView>(R.id.verifyCodeBtn).isEnabled = false
                        }
                    }
                    else -> {
                        // 如果没在倒计时
                        if (countDownJob?.isActive != true) {
                            // 如果验证码按钮不可点击，将其设为可点击
                            if (!requireView().findViewById<TextView>(R.id.verifyCodeBtn).isEnabled) {
                                requireView().findViewById<TextView>(R.id.verifyCodeBtn).isEnabled = true
                            }
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // 验证码输入监听器
        requireView().findViewById<EditText>(R.id.verifyCodeInput).addTextChangedListener(object : TextWatcher {
            // The code field only updates the confirm button and its clear icon. Its six-digit
            // rule is checked in updateConfirmButton.
            override fun afterTextChanged(s: Editable?) {
                // 确认按钮
                updateConfirmButton()

                // 清除按钮
                requireView().findViewById<ImageView>(R.id.verifyCodeInputClear).visibility =
                    if (requireView().findViewById<EditText>(R.id.verifyCodeInput).text.toString().isEmpty()) View.GONE else View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // 密码输入监听器
        requireView().findViewById<EditText>(R.id.passwordInput).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // 确认按钮
                updateConfirmButton()

                // 清除按钮
                requireView().findViewById<ImageView>(R.id.passwordInputClear).visibility =
                    if (requireView().findViewById<EditText>(R.id.passwordInput).text.toString().isEmpty()) View.GONE else View.VISIBLE

                // 密码格式错误提示
                if (requireView().findViewById<TextView>(R.id.passwordErrorTip).visibility == View.VISIBLE) {
                    // Revalidation runs only while the tip is already visible. The tip therefore
                    // first appears from the confirm click, then hides as soon as the text becomes
                    // valid or empty.
                    validatePassword()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Hides the keyboard first, then sends back to the host, which must be a UserHostActivity
        // or the cast throws.
        requireView().findViewById<PddTitleBar>(R.id.passwordSetTitleBar).navButton?.setOnClickListener {
            PlaybackStateCompatApi21.hideSoftKeyboard(activity)
            requireActivity().let { (it as UserHostActivity).onBackPressed() }
        }

        requireView().findViewById<TextView>(R.id.verifyCodeLoginBtn).setOnClickListener {
            // POP_BACK_STACK_INCLUSIVE removes the "login_fragment" entry and every entry above
            // it, not just this screen.
            requireActivity().let { (it as UserHostActivity).supportFragmentManager.popBackStack("login_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE) }
        }
    }

    /**
     * 发送验证码
     */
    private fun sendVerifyCode() {
        val phoneStr = requireView().findViewById<EditText>(R.id.phoneInput).text.toString()
        // Requires 11 digits starting with 1 and a second digit from 3 to 9. For example,
        // "13812345678" passes, while "12812345678" or a 10-digit number shows the toast instead.
        if (!phoneStr.isBlank() && Pattern.matches("^1[3-9]\\d{9}$", phoneStr)) {
            val antiContent = SecureNative.getDeviceInfo(
                context,
                TimeUtils.getCurrentTimeMillis()
            )
            // The result of SecureNative.getDeviceInfo, computed with the current time, is passed
            // as antiContent together with the phone number and 2.
            viewModel.getVerifyCode(phoneStr, antiContent, 2)
        } else {
            ToastUtil.showToastRes(R.string.user_please_input_correct_mobile_number)
        }
    }

    private suspend fun verifyCodeCountDown() {
        // The button shows 60 first, then after each one-second delay shows the decremented value:
        // 59, 58 and so on down to 0. That is 61 labels over about 60 seconds.
        var time = 60
        requireView().findViewById<TextView>(R.id.verifyCodeBtn).text = ImStrings.getFormattedString(
            R.string.user_login_get_verify_code_format,
            time
        )
        while (time > 0) {
            delay(1000)
            requireView().findViewById<TextView>(R.id.verifyCodeBtn).text = ImStrings.getFormattedString(
                R.string.user_login_get_verify_code_format,
                --time
            )
        }
        // After reaching 0 the button is re-enabled and gets its plain label back. This step is
        // skipped if the coroutine was cancelled earlier.
        requireView().findViewById<TextView>(R.id.verifyCodeBtn).isEnabled = true
        requireView().findViewById<TextView>(R.id.verifyCodeBtn).setText(R.string.user_login_get_verify_code)
    }

    /**
     * 确认按钮状态更新
     */
    private fun updateConfirmButton() {
        // The confirm button needs a phone matching the same 11-digit rule as sendVerifyCode, a
        // code of exactly six digits such as "123456", and any non-empty password.
        val phoneReady = requireView().findViewById<EditText>(R.id.phoneInput).text.toString().let {
            !it.isBlank() && Pattern.matches("^1[3-9]\\d{9}$", it)
        }
        val verifyCodeReady = requireView().findViewById<EditText>(R.id.verifyCodeInput).text.toString().let {
            !it.isBlank() && Pattern.matches("^\\d{6}$", it)
        }
        // Password format is not checked here, so a weak password still enables confirm and is
        // rejected on click.
        val passwordReady = !TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.passwordInput).text.toString())
        requireView().findViewById<Button>(R.id.confirmBtn).isEnabled = phoneReady && verifyCodeReady && passwordReady
    }

    /**
     * 验证用户输入的密码
     * 同时更新UI上的错误提示
     */
    private fun validatePassword() {
        val passwordStr = requireView().findViewById<EditText>(R.id.passwordInput).text.toString()
        // An empty field hides the tip instead of showing an error, so clearing the password
        // removes the warning.
        when {
            passwordStr.isEmpty() -> {
                // 输入框为空时，取消错误提示
                requireView().findViewById<TextView>(R.id.passwordErrorTip).visibility = View.GONE
            }
            // A valid password has 6 to 18 word characters (letters, digits or underscore) with at
            // least one digit and one Latin letter. For example, "abc123" and "ab_12c" pass, while
            // "abcdef" (no digit), "12345" (too short) and "abc 123" (space) show the tip.
            !passwordStr.isBlank()
                    && Pattern.matches("^\\w{6,18}$", passwordStr)
                    && Pattern.matches(".*[0-9]+.*", passwordStr)
                    && Pattern.matches(".*[a-zA-Z]+.*", passwordStr) -> {
                requireView().findViewById<TextView>(R.id.passwordErrorTip).visibility = View.GONE
            }
            else -> {
                // 显示错误提示
                requireView().findViewById<TextView>(R.id.passwordErrorTip).visibility = View.VISIBLE
            }
        }
    }
}
