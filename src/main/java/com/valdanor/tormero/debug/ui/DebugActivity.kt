/*
 * Shows a debug screen that reads three environment flags from PlaybackStateCompatApi21 and fills
 * appInfo with build and runtime details. Each flag sets both its label text and its switch state.
 * All the work happens once in onCreate, after setContentView, which has to run first so the
 * synthetic view references resolve. The crash button throws on purpose.
 */
package com.valdanor.tormero.debug.ui

import android.os.Build
import android.os.Bundle
import android.os.Process
import android.support.v4.media.session.PlaybackStateCompatApi21

import app.common.KvStore
import app.common.base.data.store.config.AppConfig
import com.tencent.smtt.sdk.QbSdk
import com.valdanor.tormero.debug.R
import com.valdanor.tormero.ui_controller.activity.BaseActivity
import com.valdanor.pinduoduo.tracker.ImStrings
import com.valdanor.router.annotation.Route

import kotlinx.android.synthetic.main.activity_debug.*

@Route("debug")
class DebugActivity : BaseActivity() {

    companion object {
        const val DEFAULT_INDEX: Int = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug)
        // One boolean drives both the label and the switch, so the two start out agreeing.
        val curIsHtj = PlaybackStateCompatApi21.isHtjEnv() // 真实的环境
        tv_env.text = ImStrings.getString(if (curIsHtj) R.string.debug_env_htj else R.string.debug_env_online)
        switch_env.isChecked = curIsHtj

        val curIsHttp = PlaybackStateCompatApi21.isHttpEnv()
        tv_http_env.text = ImStrings.getString(if (curIsHttp) R.string.debug_env_http else R.string.debug_env_https)
        switch_http_env.isChecked = curIsHttp

        val isCanary = PlaybackStateCompatApi21.isCanary() // 真实的环境
        tv_canary_header.text = ImStrings.getString(if (isCanary) R.string.debug_is_canary else R.string.debug_not_canary)
        switch_canary_header.isChecked = isCanary

        // The listeners are attached only after isChecked has been assigned above, so setting the
        // initial state does not trigger them.
        switch_env.setOnCheckedChangeListener { _, _ ->
        }
        switch_http_env.setOnCheckedChangeListener { _, _ -> }
        switch_canary_header.setOnCheckedChangeListener { _, _ ->
        }

        // getInfo replaces any existing text, and each later pair of appends adds a label line and
        // then its value, so the order of the append calls is the order shown.
        appInfo.text = AppConfig.getInfo()
        appInfo.append("\nhtj:")
        // This reads the stored flag directly and falls back to false when the key is absent.
        appInfo.append("${KvStore.sDefault.getBoolean("KEY_IS_HTJ_ENV", false)}")
        appInfo.append("\nis64Bit:")
        // Process.is64Bit exists only from API 23 (M). Older releases reach the hidden VMRuntime
        // singleton by reflection, calling the static getRuntime with a null receiver and then
        // is64Bit on the returned instance.
        val is64Bit = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Process.is64Bit()
        } else {
            try {
                Class.forName("dalvik.system.VMRuntime").getDeclaredMethod("is64Bit").invoke(
                    Class.forName("dalvik.system.VMRuntime").getDeclaredMethod("getRuntime").invoke(null)
                ) as Boolean
            } catch (e: Throwable) {
                // Any reflection failure, including a missing class or method, is reported as
                // false, so on old devices false can also mean the check failed.
                false
            }
        }
        appInfo.append("$is64Bit")
        appInfo.append("\nTbsVersion:")
        // getTbsVersion takes a Context, so the activity is passed here; getTbsSdkVersion takes
        // none.
        appInfo.append("${QbSdk.getTbsVersion(this)}")
        appInfo.append("\nTbsSdkVersion:")
        appInfo.append("${QbSdk.getTbsSdkVersion()}")

        // When navButton is null the call is skipped and no back handler is set.
        titleBar.navButton?.setOnClickListener {
            finish()
        }

        btnDirectUploadLog.setOnClickListener {
        }

        // Returning true marks the long press as consumed, so no ordinary click follows it.
        appInfo.setOnLongClickListener {

            true
        }

        btn_query_ab.setOnClickListener {
        }
        btn_query_ab_test.setOnClickListener {
        }

        btn_query_exp.setOnClickListener {
        }

        btn_query_config.setOnClickListener {
        }

        btn_crash_test.setOnClickListener {
            // Nothing here catches this exception, so it leaves the click callback uncaught on the
            // UI thread.
            throw IllegalArgumentException("test crash")
        }

        btn_update_ab.setOnClickListener {

        }
        switch_logcat.setOnCheckedChangeListener { _, _ ->
        }

    }

}
