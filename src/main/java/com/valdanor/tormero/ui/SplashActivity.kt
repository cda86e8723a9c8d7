/*
 * Runs the launch screen. On first launch it blocks on a user protocol dialog until the user
 * accepts. It then tries to treat the launch intent as a notification or deep link: it derives a
 * forward URL, checks it against DomainVerifier, routes it with RealRouter and finishes. If the
 * intent is not handled and this activity is the task root, it shows the splash layout. From there
 * it either asks SplashViewModel for splash info, when both stored ids exist, or goes straight to
 * MainActivity. The countdown timer and the popup observer also end in navigateAfterSplash.
 */
package com.valdanor.tormero.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.media.session.PlaybackStateCompatApi21
import android.text.Html
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.valdanor.core.config.Configuration
import com.valdanor.core.log.Logger
import com.valdanor.tormero.R
import app.common.KvStore
import app.common.rom.MiuiDetector
import com.valdanor.tormero.common_widget.dialog.StandardDialog
import com.valdanor.tormero.easy_router.oldtable.RouterConfig
import app.env.impl.ProcessProfileManager
import app.env.impl.UserProtocolTracker
import domain.DomainVerifier
import app.splash.ui.SplashPopupObserver
import app.splash.ui.SplashSkipListener
import com.valdanor.tormero.ui_controller.activity.BaseActivity
import app.obtedor.util.PapmUtils
import app.route.target.RealRouter
import com.valdanor.tormero.viewmodel.SplashViewModel
import com.valdanor.pinduoduo.push.base.ChannelType
import com.valdanor.pinduoduo.push.base.PushChannel
import com.valdanor.pinduoduo.push.xiaomi.XiaomiPushChannel
import com.valdanor.pinduoduo.appcore.debug.DebugHelper
import com.valdanor.router.annotation.Route
import java.util.Date
import java.util.ServiceLoader

@Route("splash")
class SplashActivity : BaseActivity() {
    /**
     * This is nullable, so onDestroy cancels only a timer that was actually set.
     */
    var countDownTimer: SplashCountDownTimer? = null
    /**
     * It is assigned only in the task-root splash branch of handleLaunchIntent, and the timer
     * reads it in onTick. Reading it before that assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mTvCountDownTime: TextView
    lateinit var mIvSplash: ImageView

    /**
     * It is created on first access through SplashViewModelFactory. ViewModelProvider keeps the
     * same instance across configuration changes for this activity.
     */
    val viewModel: SplashViewModel by lazy {
        ViewModelProvider(this, SplashViewModelFactory()).get(
            SplashViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The default is false, so a missing key counts as not agreed and the dialog is shown.
        if (KvStore.sDefault.getBoolean("KV_USER_PROTOCOL_AGREE", false)) {
            Logger.i("SplashActivity", "UserProtocolAgree: true")
            handleLaunchIntent()
        } else {
            Logger.i("SplashActivity", "UserProtocolAgree: false")

            // Two configured URLs are substituted into the protocol string resource, and the
            // built-in defaults are used when the configuration lacks those keys.
            val protocolContent = String.format(getString(R.string.app_user_protocol_content),
                *arrayOf<Any?>(
                    Configuration.getInstance().getConfiguration("base.user_protocol_applicable",
                        "https://static.example/user-protocol/applicable/index.html"),
                    Configuration.getInstance().getConfiguration("base.user_protocol_private",
                        "https://static.example/user-protocol/private/index.html")
                ))
            val dialog = StandardDialog.Builder()
            dialog.title = getString(R.string.app_user_protocol_agree_title)
            // The two-argument Html.fromHtml exists only from API 24. Older devices fall back to
            // the one-argument form.
            dialog.content = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(protocolContent,
                    Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(protocolContent)
            }
            dialog.confirmText = getString(R.string.app_user_protocol_agree_accept)
            // The flag is saved first, so later launches skip the dialog. Setup and reporting run
            // next, and then the same intent handling as the already-agreed path.
            dialog.confirmListener = object : View.OnClickListener {
                override fun onClick(v: View?) {
                    Logger.i("SplashActivity", "UserProtocolAgree: accept")
                    KvStore.sDefault.putBoolean("KV_USER_PROTOCOL_AGREE", true)
                    PlaybackStateCompatApi21.initSdk()
                    ProcessProfileManager.obtainProfile(application).start()
                    UserProtocolTracker.reportDailyAndVersion()
                    handleLaunchIntent()
                }
            }
            // Back or outside taps cannot dismiss the dialog, so the user must accept or refuse.
            // Refusing finishes the activity without looking at the intent.
            dialog.isCancelable = false
            dialog.cancelText = getString(R.string.app_user_protocol_agree_refuse)
            dialog.cancelListener = object : View.OnClickListener {
                override fun onClick(v: View?) {
                    Logger.i("SplashActivity", "UserProtocolAgree: refuse")
                    finish()
                }
            }
            dialog.showDialogSafely(this.supportFragmentManager, "agreement_dialog")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }

    fun handleLaunchIntent() {
        // 读取 extras 时可能因数据异常抛出
        try {
            // The result is ignored. Any Throwable raised while touching the extras is only
            // logged, and launch handling goes on.
            intent.hasExtra(packageName)
        } catch (e: Throwable) {
            Logger.e("SplashActivity", e)
        }

        val launchIntent: Intent? = intent
        // Each return@parse false means the intent was not handled. Reaching the final true means
        // a route was started. The result picks between finishing and showing the splash.
        val hasIntentHandled = run parse@{
            if (launchIntent == null) {
                Logger.i("PushParser", "parseIntent failed, intent is null")
                return@parse false
            }
            val scheme = launchIntent.scheme
            var forwardUrl: String? = null
            // Only an intent whose scheme matches this exact string has its data used as
            // forwardUrl. Any other scheme, including null, just logs, and the "url" extra may
            // still supply a URL later.
            if ("pddddjb" != scheme) {
                Logger.w("PushParser", "parseFromScheme failed, scheme($scheme) error")
            } else {
                val data = launchIntent.data
                if (data != null) {
                    forwardUrl = data.toString()
                    Logger.i("PushParser", "parseFromScheme forwardUrl= $forwardUrl")
                }
            }
            // parseBoolean gives true only for "true" in any letter case. Null or any other text
            // gives false.
            var isFromNotification = java.lang.Boolean.parseBoolean(
                PlaybackStateCompatApi21.getStringExtraSafe(launchIntent, "fromNotification"))
            Logger.i("PushParser",
                "MiUIUtils.isMIUI :${MiuiDetector.isMiui}, isFromNotification :$isFromNotification")
            // MIUI 下通过小米推送通道解析通知来源
            if (MiuiDetector.isMiui && !isFromNotification) {
                // The extras are read inside try because reading them can throw. They are only
                // logged, and the decision below comes from the push channel's parse.
                val extras: Bundle? = try {
                    launchIntent.extras
                } catch (e: Exception) {
                    Logger.e("common.IntentUtils", "getExtras exception:%s", e)
                    null
                }
                if (extras != null) {
                    Logger.i("PushParser",
                        "intent extra $extras, time: ${Date(System.currentTimeMillis())}")
                } else {
                    Logger.i("PushParser", "intent extra is null, time: %s",
                        Date(System.currentTimeMillis()))
                }
                val type = ChannelType.XIAOMI
                // ServiceLoader takes the first registered PushChannel whose type is
                // ChannelType.XIAOMI. If none is found, an empty Bundle is used, which leaves
                // isFromNotification false.
                val channel = ServiceLoader.load(PushChannel::class.java).firstOrNull { it.type == type }
                val bundle = if (channel != null) {
                    (channel as XiaomiPushChannel).tryParseNotificationIntent(launchIntent)
                } else {
                    Bundle()
                }
                // The flag becomes true only for a non-empty bundle whose "extra" map holds
                // "fromNotification" = "true". A failed cast or any other exception gives false.
                isFromNotification = if (!bundle.isEmpty && bundle.containsKey("extra")) {
                    try {
                        val extra = bundle.getSerializable("extra") as HashMap<String?, String?>
                        java.lang.Boolean.parseBoolean(extra["fromNotification"])
                    } catch (e: Exception) {
                        Logger.e("PushParser", "parse xiaomi notification intent error: %s", e)
                        false
                    }
                } else {
                    false
                }
                Logger.i("PushParser", "parseMiuiNotification isFromNotification = $isFromNotification")
            }
            // In non-debug builds, an intent not marked as coming from a notification stops here.
            // Debug builds continue without that mark.
            if (!isFromNotification && !DebugHelper.isDebug()) {
                return@parse false
            }
            // If the scheme data gave no URL, the "url" extra is used instead. When the data did
            // give one, a data path that starts with "/" plus the DEBUG tab name is left unhandled
            // so the splash flow runs.
            if (forwardUrl == null || forwardUrl.isBlank()) {
                forwardUrl = PlaybackStateCompatApi21.getStringExtraSafe(launchIntent, "url")
                Logger.i("PushParser", "isFromNotification: forwardUrl = $forwardUrl")
            } else {
                val path = launchIntent.data?.path
                if (path != null && path.startsWith("/" + RouterConfig.FragmentType.DEBUG.tabName)) {
                    Logger.w("PushParser", "splash parseIntent intercept, path: %s", launchIntent.data?.path)
                    return@parse false
                }
            }
            if (forwardUrl == null || forwardUrl.isBlank()) {
                return@parse false
            }
            // 白名单校验
            if (DomainVerifier.isWebViewSecurityFixEnabled()) {
                val uri = Uri.parse(forwardUrl)
                if ("pddddjb" != uri.scheme && DomainVerifier.isBlocked(forwardUrl)) {
                    Logger.w("PushParser", "forwardDest, forwardUrl not in white list = $forwardUrl")
                    return@parse false
                }
            }
            // With the flag off, the raw forwardUrl itself is tested on the next check, so a
            // blocked URL is rejected in both modes.
            val openUrl = if (DomainVerifier.isWebViewSecurityFixEnabled()) {
                PlaybackStateCompatApi21.extractOpenUrl(forwardUrl)
            } else {
                forwardUrl
            }
            if (openUrl != null && DomainVerifier.isBlocked(openUrl)) {
                Logger.w("PushParser", "forwardDest, openUrl not in white list = $openUrl")
                return@parse false
            }
            // The open URL is extracted again whatever the flag says. If that yields null, the
            // whole forwardUrl is routed instead. A built router that comes back null still counts
            // as opened.
            val targetUrl = PlaybackStateCompatApi21.extractOpenUrl(forwardUrl)
            val isOpened = if (targetUrl == null) {
                false
            } else {
                Logger.i("OpenURLUtil", "go target url = $targetUrl")
                (PlaybackStateCompatApi21.buildEasyRouter(targetUrl, true) as RealRouter).buildRouter(this)?.go(this)
                true
            }
            if (!isOpened) {
                Logger.i("PushParser", "forwardDest, forwardUrl = $forwardUrl")
                (PlaybackStateCompatApi21.buildEasyRouter(forwardUrl, true) as RealRouter).buildRouter(this)?.go(this)
            }
            true
        }

        // There are three outcomes: a routed intent finishes, a task root shows the splash, and
        // any other instance just finishes.
        if (hasIntentHandled) {
            finish()
        } else if (isTaskRoot) {
            setContentView(R.layout.splash)
            // 透明状态栏，内容延伸到系统栏下方
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val decorView: View = window.decorView
            val option = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            decorView.systemUiVisibility = option
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            // These lateinit views are bound right after setContentView, before the skip listener
            // or the timer can use them.
            mIvSplash = findViewById(R.id.iv_splash)

            mTvCountDownTime = findViewById(R.id.tv_count_down_timer)
            mTvCountDownTime.setOnClickListener(SplashSkipListener(this))
            viewModel.popWindowInfo.observe(this, SplashPopupObserver<Any>(this))

            // canJump becomes true only when both stored ids are non-blank. If either is empty or
            // missing, the flow skips the splash query and opens MainActivity.
            var canJump = false
            val tormeroPassToken = KvStore.sDefault.getString("KV_DDJB_PASS_ID", "")
            if (!tormeroPassToken.isNullOrBlank()) {
                val duoToken = KvStore.sDefault.getString("KV_DUO_ID", "")
                if (!duoToken.isNullOrBlank()) {
                    canJump = true
                }
            }

            if (canJump) {
                viewModel.querySplashInfo()
            } else {
                navigateAfterSplash(null)
            }

            // 状态栏颜色设为白色
            PapmUtils.changeStatusBarColorInt(this, Color.WHITE, true)
        } else {
            finish()
        }
    }

    /**
     * A null or blank jumpUrl opens MainActivity and finishes. Any other URL is routed, and this
     * activity is not finished on that branch.
     */
    fun navigateAfterSplash(jumpUrl: String?) {
        if (jumpUrl == null || jumpUrl.isBlank()) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        } else {
            (PlaybackStateCompatApi21.buildRouter(jumpUrl) as RealRouter).buildRouter(this)?.go(this)
        }
    }

    companion object {
        /**
         * The countdown compares against this plus one, so the final tick comes when
         * remainingSeconds is 1.
         */
        const val DEFAULT_VALUE = 0

    }

    /**
     * It is an inner class so it can update mTvCountDownTime and call navigateAfterSplash on this
     * activity.
     */
    inner class SplashCountDownTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * This counter runs on its own and ignores millisUntilFinished. It drops by one on every
         * tick.
         */
        var remainingSeconds: Int = 5

        override fun onFinish() {
            navigateAfterSplash(null)
        }

        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            // Trace: successive ticks show the skip text with 5, 4, 3, 2 and 1. On the tick
            // showing 1, onFinish is called directly, and then the counter drops to 0.
            if (remainingSeconds in 1..5) {
                mTvCountDownTime.text =
                    "${getString(R.string.tv_skip)} ${remainingSeconds}"
            }
            if (remainingSeconds == SplashActivity.DEFAULT_VALUE + 1) {
                onFinish()
            }
            remainingSeconds--
        }
    }
}
