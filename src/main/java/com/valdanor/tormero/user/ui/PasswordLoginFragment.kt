/*
 * Runs the password-login screen: it fills in the last saved phone number and wires the phone,
 * password and agreement checkbox so each change re-runs updateConfirmButton, which enables the
 * confirm button only when all three pass. Confirm sends phone, password and device info to
 * LoginViewModel.loginByPassword. The result, observed in onActivityCreated, may save the phone
 * number for next time and is then passed to LoginResultHandler. The protocol line is one
 * SpannableString whose grey and clickable ranges come from the lengths of separate string
 * resources added up in order.
 */
package com.valdanor.tormero.user.ui

import android.graphics.Color
import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompatApi21
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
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
import com.valdanor.core.ab.AbTest
import com.valdanor.core.config.Configuration
import com.valdanor.tormero.network.vo.Status
import com.valdanor.tormero.ui_controller.fragment.BaseFragment
import com.valdanor.tormero.uikit.widget.CheckableImageView
import com.valdanor.tormero.uikit.widget.PddTitleBar
import com.valdanor.tormero.user.R
import com.valdanor.tormero.user.viewmodel.LoginViewModel
import com.valdanor.pinduoduo.command_center.internal.CommandCommands
import com.valdanor.pinduoduo.foundation.util.TimeUtils
import com.valdanor.pinduoduo.secure.SecureNative
import com.valdanor.pinduoduo.tracker.ImStrings
import app.common.EventObserver
import app.common.KvStore
import app.route.target.RealRouter
import app.shared.base.user.auth.LoginResultHandler
import java.util.regex.Pattern

/**
 * Expects to be hosted by UserHostActivity, since several handlers cast requireActivity() to it
 * and would throw ClassCastException under any other activity.
 */
class PasswordLoginFragment : BaseFragment() {

    /**
     * Created lazily on first access through LoginViewModelFactory and scoped to this fragment.
     */
    private val viewModel: LoginViewModel by viewModels {
        LoginViewModelFactory()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing key falls back to "", and a null result is also coerced to "", so the check
        // below never sees null.
        val lastInputPhone = KvStore.sDefault.getString("user_last_login_phone_number", "") ?: ""
        // The pattern needs exactly 11 digits, starting with 1 and then 3 to 9: "13812345678" is
        // filled in, while "12812345678" (second digit 2) and "1381234567" (10 digits) are not.
        if (!lastInputPhone.isBlank() && Pattern.matches("^1[3-9]\\d{9}$", lastInputPhone)) {
            requireView().findViewById<EditText>(R.id.phoneInput).setText(lastInputPhone)
        }
        requireView().findViewById<CheckableImageView>(R.id.ivCheck).run {
            // The initial tick comes from the A/B flag, defaulting to unchecked. The text watchers
            // are attached further down, so neither this nor the prefilled phone re-runs
            // updateConfirmButton on its own.
            isChecked = AbTest.instance().isFlowControl("ab_login_is_checked_2020", false) //是否默认勾选由实验控制
        }
        //确认按钮点击事件
        requireView().findViewById<Button>(R.id.confirmBtn).setOnClickListener {
            // Reads the raw field text without validating it here, relying on the button being
            // enabled only after updateConfirmButton has accepted these same fields.
            val phoneInput = requireView().findViewById<EditText>(R.id.phoneInput).text.toString()
            val passwordInput = requireView().findViewById<EditText>(R.id.passwordInput).text.toString()
            // Device info is built with the current time in milliseconds at the moment of each
            // tap.
            val securityInfo = SecureNative.getDeviceInfo(context, TimeUtils.getCurrentTimeMillis())
            viewModel.loginByPassword(phoneInput, passwordInput, securityInfo)
        }
        //勾选框
        requireView().findViewById<CheckableImageView>(R.id.ivCheck).setOnClickListener {
            // Toggle must come first, because updateConfirmButton reads isChecked to decide
            // whether confirm is enabled.
            requireView().findViewById<CheckableImageView>(R.id.ivCheck).toggle()
            updateConfirmButton(this@PasswordLoginFragment)
        }
        //密码可见性按钮点击事件联动
        requireView().findViewById<ImageView>(R.id.passwordVisibilityBtn).setOnClickListener {
            // Masking keeps only the variation bits, so the class bits (TYPE_CLASS_TEXT) don't
            // affect the match. Any variation other than these two leaves the field unchanged.
            when (requireView().findViewById<EditText>(R.id.passwordInput).inputType and InputType.TYPE_MASK_VARIATION) {
                InputType.TYPE_TEXT_VARIATION_PASSWORD -> {
                    requireView().findViewById<EditText>(R.id.passwordInput).run {
                        // Class and variation are set together so the field stays a text field
                        // while showing plain characters.
                        inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                    }
                    requireView().findViewById<ImageView>(R.id.passwordVisibilityBtn).setImageResource(
                            R.drawable.user_password_eye_open
                    )
                    requireView().findViewById<EditText>(R.id.passwordInput).run {
                        // Puts the cursor after the last character once the input type has
                        // changed.
                        setSelection(requireView().findViewById<EditText>(R.id.passwordInput).text.toString().length)
                    }
                }
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD -> {
                    requireView().findViewById<EditText>(R.id.passwordInput).run {
                        // Switches back to masked input, again keeping TYPE_CLASS_TEXT alongside
                        // the variation.
                        inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                    }
                    requireView().findViewById<ImageView>(R.id.passwordVisibilityBtn).setImageResource(
                            R.drawable.user_password_eye_closed
                    )
                    requireView().findViewById<EditText>(R.id.passwordInput).run {
                        // Same cursor-to-end step as in the other branch.
                        setSelection(requireView().findViewById<EditText>(R.id.passwordInput).text.toString().length)
                    }
                }
            }
        }
        // Every span range below assumes user_protocol equals user_i_agree + user_use_protocol +
        // user_dot + user_promoter_specifications + user_and + user_privacy_protocol, joined in
        // that order. If it is shorter than that sum, setSpan receives an end beyond the text.
        val ss = SpannableString(ImStrings.getString(R.string.user_protocol))
        val colorCorlor = Color.parseColor("#9c9c9c")
        val colorForegroundColorSpan = ForegroundColorSpan(colorCorlor)
        // Greys out the leading agreement phrase, from 0 up to its length.
        ss.setSpan(
                colorForegroundColorSpan,
                0,
                ImStrings.getString(R.string.user_i_agree).length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Shared by all three clickable spans through their updateDrawState.
        val redColor = Color.parseColor("#E02E24")
        //设置文本的可点击区域
        ss.setSpan(object : ClickableSpan() {
            // The first link covers [len(user_i_agree), len(user_i_agree) +
            // len(user_use_protocol)). For example, lengths 4 and 6 give characters 4 to 9, and
            // the end of 10 is exclusive.
            override fun onClick(widget: View) {
                // The link target comes from configuration, using the literal as the fallback. The
                // router is cast to RealRouter, so any other router type throws here.
                val router = PlaybackStateCompatApi21.buildRouter(Configuration.getInstance().getConfiguration(
                        "base.user_protocol_applicable",
                        "https://static.example/protocol/applicable/index.html"
                ))
                (router as RealRouter).go(context)
            }

            // Overrides the default link look: red text with no underline.
            override fun updateDrawState(paint: TextPaint) {
                paint.color = redColor
                paint.isUnderlineText = false //不显示下划线
            }
        }, ImStrings.getString(R.string.user_i_agree).length, ImStrings.getString(R.string.user_i_agree).length + ImStrings.getString(R.string.user_use_protocol).length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        //设置文本的显示颜色
        ss.setSpan(
                ForegroundColorSpan(colorCorlor),
                ImStrings.getString(R.string.user_i_agree).length + ImStrings.getString(R.string.user_use_protocol).length,
                ImStrings.getString(R.string.user_i_agree).length + ImStrings.getString(R.string.user_use_protocol).length + ImStrings.getString(R.string.user_dot).length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        //设置文本的可点击区域
        ss.setSpan(object : ClickableSpan() {
            // The second link starts where the grey separator after the first link ends, and
            // covers user_promoter_specifications.
            override fun onClick(widget: View) {
                // Same configuration lookup and RealRouter cast as the first link, under the
                // promoter specifications key.
                val router = PlaybackStateCompatApi21.buildRouter(Configuration.getInstance().getConfiguration(
                        "base.user_protocol_promoter_specifications",
                        "https://static.example/protocol/promoter_specifications/index.html"
                ))
                (router as RealRouter).go(context)
            }

            // Same red, underline-free styling as the first link.
            override fun updateDrawState(paint: TextPaint) {
                paint.color = redColor
                paint.isUnderlineText = false //不显示下划线
            }
        }, ImStrings.getString(R.string.user_i_agree).length + ImStrings.getString(R.string.user_use_protocol).length + ImStrings.getString(R.string.user_dot).length, ImStrings.getString(R.string.user_i_agree).length + ImStrings.getString(R.string.user_use_protocol).length + ImStrings.getString(R.string.user_dot).length + ImStrings.getString(R.string.user_promoter_specifications).length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        //设置文本的显示颜色
        ss.setSpan(
                ForegroundColorSpan(colorCorlor),
                ImStrings.getString(R.string.user_i_agree).length + ImStrings.getString(R.string.user_use_protocol).length + ImStrings.getString(R.string.user_dot).length + ImStrings.getString(R.string.user_promoter_specifications).length,
                ImStrings.getString(R.string.user_i_agree).length + ImStrings.getString(R.string.user_use_protocol).length + ImStrings.getString(R.string.user_dot).length + ImStrings.getString(R.string.user_promoter_specifications).length + ImStrings.getString(R.string.user_and).length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        //设置文本的可点击区域
        ss.setSpan(object : ClickableSpan() {
            // The third link begins after the grey "and" segment and covers user_privacy_protocol,
            // the last part of the running sum.
            override fun onClick(widget: View) {
                // Opens the privacy page from its configuration key or the fallback literal, with
                // the same RealRouter cast.
                val router = PlaybackStateCompatApi21.buildRouter(Configuration.getInstance().getConfiguration(
                        "base.user_protocol_private",
                        "https://static.example/protocol/private/index.html"
                ))
                (router as RealRouter).go(context)
            }

            // Same red, underline-free styling as the other links.
            override fun updateDrawState(paint: TextPaint) {
                paint.color = redColor
                paint.isUnderlineText = false //不显示下划线
            }
        }, ImStrings.getString(R.string.user_i_agree).length + ImStrings.getString(R.string.user_use_protocol).length + ImStrings.getString(R.string.user_dot).length + ImStrings.getString(R.string.user_promoter_specifications).length + ImStrings.getString(R.string.user_and).length, ImStrings.getString(R.string.user_i_agree).length + ImStrings.getString(R.string.user_use_protocol).length + ImStrings.getString(R.string.user_dot).length + ImStrings.getString(R.string.user_promoter_specifications).length + ImStrings.getString(R.string.user_and).length + ImStrings.getString(R.string.user_privacy_protocol).length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
//        setMovementMethod 方法必须要调用  否则点击事件不响应
        requireView().findViewById<TextView>(R.id.tvProtocol).movementMethod = LinkMovementMethod.getInstance()
        //设置高亮颜色
        requireView().findViewById<TextView>(R.id.tvProtocol).highlightColor = ContextCompat.getColor(CommandCommands.appContext, R.color.ui_transparent)
        //        用textview显示ss
        requireView().findViewById<TextView>(R.id.tvProtocol).text = ss


        //输入变化监听
        requireView().findViewById<EditText>(R.id.phoneInput).addTextChangedListener(object : TextWatcher {
            // Each phone edit re-checks the confirm button and shows the clear icon only while the
            // field holds text.
            override fun afterTextChanged(s: Editable?) {
                updateConfirmButton(this@PasswordLoginFragment)
                requireView().findViewById<ImageView>(R.id.phoneInputClear).run {
                    visibility = if (requireView().findViewById<EditText>(R.id.phoneInput).text.toString().isNotEmpty()) View.VISIBLE else View.GONE
                }
            }

            // Empty because the interface requires it; all work happens in afterTextChanged.
            override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
            ) {
            }

            // Empty for the same reason as beforeTextChanged.
            override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
            ) {
            }
        }
        )
        //输入变化监听
        requireView().findViewById<EditText>(R.id.passwordInput).addTextChangedListener(object : TextWatcher {
            // Same as the phone watcher, but for the password field and its clear icon.
            override fun afterTextChanged(s: Editable?) {
                updateConfirmButton(this@PasswordLoginFragment)
                requireView().findViewById<ImageView>(R.id.passwordInputClear).run {
                    visibility = if (requireView().findViewById<EditText>(R.id.passwordInput).text.toString().isNotEmpty()) View.VISIBLE else View.GONE
                }
            }

            // Empty because the interface requires it.
            override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
            ) {
            }

            // Empty because the interface requires it.
            override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
            ) {
            }
        }
        )
        //验证码登录
        requireView().findViewById<TextView>(R.id.verifyCodeLoginBtn).setOnClickListener {
            (requireActivity() as UserHostActivity).run {
                // INCLUSIVE pops the "login_fragment" entry itself as well as every entry above
                // it, so this screen is removed too.
                supportFragmentManager.popBackStack("login_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        }
        //设置密码
        requireView().findViewById<TextView>(R.id.setPasswordBtn).setOnClickListener {
            (requireActivity() as UserHostActivity).run {
                supportFragmentManager.beginTransaction().run {
                    // add, not replace, keeps this fragment under PasswordSetFragment. Together
                    // with addToBackStack, pressing back returns to this screen.
                    add(R.id.container, PasswordSetFragment(), "set_password_fragment")
                    addToBackStack("password_login_fragment")
                    commit()
                }
            }
        }
        //输入区域一键清除
        requireView().findViewById<ImageView>(R.id.phoneInputClear).setOnClickListener {
            requireView().findViewById<EditText>(R.id.phoneInput).run {
                // Clearing fires afterTextChanged, which hides the clear icon and disables
                // confirm.
                setText("")
            }
        }
        //输入区域一键清除
        requireView().findViewById<ImageView>(R.id.passwordInputClear).setOnClickListener {
            requireView().findViewById<EditText>(R.id.passwordInput).run {
                // Same as the phone field: the watcher hides the icon and disables confirm.
                setText("")
            }
        }
        //处理返回图标
        requireView().findViewById<PddTitleBar>(R.id.passwordLoginTitleBar).navButton?.setOnClickListener {
            // The keyboard is hidden before leaving, then the host activity handles the back
            // press.
            PlaybackStateCompatApi21.hideSoftKeyboard(activity)
            (requireActivity() as UserHostActivity).run {
                onBackPressed()
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
                R.layout.fragment_password_login,
                container,
                false
        )
    }

    override fun onDestroyView() {
        // Hides the keyboard while the activity reference is still available, before the view is
        // torn down.
        PlaybackStateCompatApi21.hideSoftKeyboard(activity)
        super.onDestroyView()
    }

    companion object {
        const val DEFAULT_VALUE = 0

        /**
         * 更新确定按钮状态
         */
        private fun updateConfirmButton(thiz: PasswordLoginFragment) {
            // Takes the fragment as a parameter because it lives in the companion object. It reads
            // the live views, so it must run only while the view exists.
            val phoneInput = thiz.requireView().findViewById<EditText>(R.id.phoneInput).text.toString()
            // Uses the same 11-digit rule as the prefill and the save on success.
            val phonePass = !phoneInput.isBlank() && Pattern.matches("^1[3-9]\\d{9}$", phoneInput)
            val passwordInput = thiz.requireView().findViewById<EditText>(R.id.passwordInput).text.toString()
            // \w means [a-zA-Z_0-9], so the whole password must be 6 to 18 of those characters.
            val pattern = "^\\w{6,18}$"
            val regexNum = ".*[0-9]+.*"
            val regexLetter = ".*[a-zA-Z]+.*"
            // All checks must pass: "abc123" passes, "abcdef" fails (no digit), "abc_12" passes
            // (underscore is allowed), and "abc-123" fails because of the hyphen.
            val charactersPass = !passwordInput.isBlank() && Pattern.matches(
                    pattern,
                    passwordInput
            ) && Pattern.matches(regexNum, passwordInput) && Pattern.matches(regexLetter, passwordInput)
            val checked = thiz.requireView().findViewById<CheckableImageView>(R.id.ivCheck).isChecked
            // Confirm is enabled only when phone, password and checkbox all pass. Any single
            // failure disables it.
            thiz.requireView().findViewById<Button>(R.id.confirmBtn).isEnabled = phonePass && charactersPass && checked
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Bound to viewLifecycleOwner, so results stop arriving once the view is destroyed.
        viewModel.loginByPasswordResult.observe(viewLifecycleOwner, EventObserver {
            // Both the status and the payload's success flag must say success before anything is
            // saved.
            if (it.status == Status.SUCCESS && it.data?.success == true) {
                // Reads the field as it is now, not the value that was submitted, and re-checks it
                // against the phone pattern before storing.
                val phoneInput = requireView().findViewById<EditText>(R.id.phoneInput).text.toString()
                if (!phoneInput.isBlank() && Pattern.matches("^1[3-9]\\d{9}$", phoneInput)) {
                    KvStore.sDefault.putString("user_last_login_phone_number", phoneInput)
                }
            }
            // Called for every result, failed or successful, after any save.
            LoginResultHandler.handleLoginResult(it, this)
        })
    }
}
