/*
 * Runs a phone-number and verification-code login screen. It inflates the layout and wires each
 * button, input and clear icon to a listener object that receives the fragment. It also builds a
 * tappable agreement line from several string resources. Code requests and logins go through
 * LoginViewModel, whose two result streams are observed with the view lifecycle owner. A
 * successful code request starts a 60-second countdown that keeps the resend button disabled,
 * while isInputValid and updateLoginButton decide whether the login button is enabled.
 */
package com.valdanor.tormero.user.ui

import android.app.PddActivityThread
import android.graphics.Color
import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompatApi21
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.valdanor.core.ab.AbTest
import com.valdanor.tormero.network.vo.Status
import com.valdanor.tormero.ui_controller.fragment.BaseFragment
import com.valdanor.tormero.user.R
import com.valdanor.tormero.user.viewmodel.LoginViewModel
import com.valdanor.pinduoduo.tracker.ImStrings
import app.common.EventObserver
import app.ui.toast.task.ToastUtil
import app.shared.base.user.auth.LoginResultHandler
import user.login.listeners.AgreementCheckClickListener
import user.login.listeners.BackClickListener
import user.login.listeners.LoginClickListener
import user.login.listeners.PasswordLoginClickListener
import user.login.listeners.PhoneInputClearClickListener
import user.login.listeners.PhoneInputWatcher
import user.login.listeners.PrivacyPolicySpan
import user.login.listeners.PromoterSpecificationSpan
import user.login.listeners.SendVerifyCodeClickListener
import user.login.listeners.UserAgreementSpan
import user.login.listeners.VerifyCodeInputClearClickListener
import user.login.listeners.VerifyCodeInputWatcher
import kotlinx.android.synthetic.main.fragment_login.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 验证码登录
 */
class LoginFragment : BaseFragment() {
    /**
     * The factory ignores modelClass and always builds a LoginViewModel with no arguments.
     * viewModels scopes that instance to this fragment, so it survives configuration changes for
     * as long as the fragment lives.
     */
    val viewModel by viewModels<LoginViewModel> {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return LoginViewModel() as T
            }
        }
    }
    /**
     * Handle of the most recently launched countdown coroutine; it stays null until the first
     * successful code request.
     */
    var countDownJob: Job? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    /**
     * Calls hideSoftKeyboard with the host activity before handing off to the superclass, as
     * onStop does.
     */
    override fun onDestroyView() {
        PlaybackStateCompatApi21.hideSoftKeyboard(activity)
        super.onDestroyView()
    }

    override fun onStop() {
        PlaybackStateCompatApi21.hideSoftKeyboard(activity)
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The agreement checkbox starts in the state given by the AB flag, with false passed as
        // the default.
        ivCheck.isChecked =
            AbTest.instance()
                .isFlowControl("ab_login_is_checked_2020", false)
        verifyCodeBtn
            .setOnClickListener(SendVerifyCodeClickListener(this))
        btnLogin.setOnClickListener(LoginClickListener(this))
        ivCheck
            .setOnClickListener(AgreementCheckClickListener(this))

        // The agreement text is coloured and linked purely by character offsets. It assumes
        // user_protocol is exactly user_i_agree, user_use_protocol, user_dot,
        // user_promoter_specifications, user_and and user_privacy_protocol joined in that order,
        // and each piece's length moves the cursor forward. If the pieces add up to more than the
        // full string, setSpan throws IndexOutOfBoundsException.
        val agreement = ImStrings.getString(R.string.user_protocol)
        val spannable = SpannableString(agreement)

        val protocolStart =
            ImStrings.getString(R.string.user_i_agree).length
        spannable.setSpan(
            ForegroundColorSpan(Color.parseColor("#9c9c9c")),
            0,
            0 + protocolStart,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Example: if user_i_agree has 4 characters and user_use_protocol has 6, the grey span
        // covers 0..4 and the user agreement span covers 4..10.
        val protocolEnd = protocolStart + ImStrings.getString(R.string.user_use_protocol).length
        spannable.setSpan(
            UserAgreementSpan(this),
            0 + protocolStart,
            protocolEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // The connector pieces between links get the same grey colour; only the three named parts
        // carry the span classes.
        val specStart = protocolEnd + ImStrings.getString(R.string.user_dot).length
        spannable.setSpan(
            ForegroundColorSpan(Color.parseColor("#9c9c9c")),
            protocolEnd,
            specStart,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val specEnd = specStart + ImStrings.getString(R.string.user_promoter_specifications).length
        spannable.setSpan(
            PromoterSpecificationSpan(this),
            specStart,
            specEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val privacyStart = specEnd + ImStrings.getString(R.string.user_and).length
        spannable.setSpan(
            ForegroundColorSpan(Color.parseColor("#9c9c9c")),
            specEnd,
            privacyStart,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val privacyEnd = privacyStart + ImStrings.getString(R.string.user_privacy_protocol).length
        spannable.setSpan(
            PrivacyPolicySpan(this),
            privacyStart,
            privacyEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        tvProtocol.apply {
            // LinkMovementMethod makes the TextView hand taps to clickable spans in its text;
            // without it, the link spans would only render.
            movementMethod = LinkMovementMethod.getInstance()
        }

        tvProtocol.apply {
            // The pressed-link highlight uses the R.color.ui_transparent resource.
            highlightColor =
                ContextCompat.getColor(PddActivityThread.getApplication(), R.color.ui_transparent)
        }

        tvProtocol.apply {
            text = spannable
        }

        // navButton may be null, and in that case no back listener is set.
        loginTitleBar.navButton
            ?.setOnClickListener(BackClickListener(this))

        phoneInput.addTextChangedListener(PhoneInputWatcher(this))
        verifyCodeInput.addTextChangedListener(
            VerifyCodeInputWatcher(
                this
            )
        )

        phoneInputClear.setOnClickListener(
            PhoneInputClearClickListener(
                this
            )
        )

        verifyCodeInputClear.setOnClickListener(
            VerifyCodeInputClearClickListener(
                this
            )
        )

        passwordLoginBtn.setOnClickListener(
            PasswordLoginClickListener(
                this
            )
        )

        //验证码获取结果监听
        viewModel.getVerifyCodeResult.observe(viewLifecycleOwner, EventObserver {
            // Success needs both the SUCCESS status and the response's own isSuccess(). Null data
            // fails that check and falls through to the error branch.
            val resp = it.data
            if (it.status == Status.SUCCESS && resp?.isSuccess() == true) {
                ToastUtil.showDrawableToast(
                    getString(R.string.user_get_verify_code_success),
                    ContextCompat.getDrawable(
                        PddActivityThread.getApplication(),
                        R.drawable.user_ic_success
                    ),
                    Gravity.CENTER,
                    Toast.LENGTH_SHORT
                )

                // Focus moves to the code field, and the button stays disabled until the countdown
                // ends, which blocks repeat requests.
                verifyCodeInput.requestFocus()
                verifyCodeBtn.isEnabled = false

                // Launched in the view lifecycle owner's lifecycleScope, so the countdown is
                // cancelled with the view and never touches views after destruction; the job is
                // kept in countDownJob.
                countDownJob = viewLifecycleOwner.lifecycleScope.launch {
                    // Trace: the label shows 60 at once, then drops by one after each one-second
                    // delay. After the 60th delay it shows 0 and the loop ends. The button is then
                    // re-enabled with its plain label, about 60 seconds in total.
                    var seconds = 60

                    verifyCodeBtn.text =
                        ImStrings.getFormattedString(R.string.user_login_get_verify_code_format, seconds)

                    while (seconds > 0) {
                        delay(1000)
                        seconds--

                        verifyCodeBtn.text = ImStrings.getFormattedString(
                                R.string.user_login_get_verify_code_format,
                                seconds
                            )
                    }
                    verifyCodeBtn.isEnabled = true
                    verifyCodeBtn.setText(R.string.user_login_get_verify_code)
                }
            } else {
                // Message priority is the result's own message, then the response's error message,
                // then the generic network-error string.
                val msg = it.message ?: it.data?.getErrorMsg()
                ?: getString(R.string.network_error_retry_later)
                ToastUtil.showToast(msg)
            }
        })

        //登录结果监听
        viewModel.doLoginResult.observe(viewLifecycleOwner, EventObserver {
            // Handling of the login outcome is delegated to LoginResultHandler, which receives
            // this fragment.
            LoginResultHandler.handleLoginResult(it, this)
        })
    }

    /**
     * Returns on the first failing check, so at most one toast appears. Passing showToast false
     * gives a silent check.
     */
    fun isInputValid(showToast: Boolean): Boolean {
        val phone = phoneInput.text.toString()
        val verifyCode = verifyCodeInput.text.toString()

        // The phone number must be 11 digits, starting with 1 and then a digit from 3 to 9.
        // "13812345678" passes, while "12812345678" and "1381234567" fail.
        if (phone.isBlank() || !Regex("^1[3-9]\\d{9}$").matches(phone)) {
            if (showToast) {
                ToastUtil.showToastRes(R.string.user_please_input_correct_mobile_number)
            }
            return false
        }

        // The code must be exactly six digits. "012345" passes, while "12345" and "12a456" fail.
        if (verifyCode.isBlank() || !Regex("^\\d{6}$").matches(verifyCode)) {
            if (showToast) {
                ToastUtil.showToastRes(R.string.user_please_input_correct_verify_code)
            }
            return false
        }

        // The agreement checkbox is checked last, so its toast shows only once the phone and code
        // are both valid.
        val isChecked = ivCheck.isChecked
        if (!isChecked) {
            if (showToast) {
                ToastUtil.showToastRes(R.string.user_please_check_use_protocol)
            }
            return false
        }

        return true
    }

    companion object {
        const val DEFAULT_VALUE = 0

        /**
         * Enables the login button only when every check in isInputValid passes. It calls with
         * showToast false, so refreshing the button never shows a toast. It reads the fragment's
         * synthetic view properties, so it needs the fragment's view to exist.
         */
        @JvmStatic
        fun updateLoginButton(fragment: LoginFragment) {
            val loginButton = fragment.btnLogin
            loginButton.isEnabled = fragment.isInputValid(false)
        }
    }
}
