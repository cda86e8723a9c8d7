/*
 * Keeps the login-token state in one routed global service that hands expiry and auth events to
 * the screen. At construction it puts itself into the static UserStatusCallbacks slots, and it
 * moves every dialog request onto the main thread before showing it over the current BaseActivity.
 * tokenChange is where a status takes effect: REFRESH_SUCCESS and LOGIN bind push, and every other
 * status unbinds push, clears the stored ids and notifies the registered listeners.
 * decideRefreshToken starts a background refresh whose result comes back through tokenChange, and
 * the showDialog flag, shared with LoginClickListener, lets only one expiry dialog be shown at a
 * time.
 */
package com.valdanor.tormero.base.api

import android.graphics.Typeface
import android.os.Looper
import android.support.v4.media.session.PlaybackStateCompatApi21
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import app.click.AutoVerifiedClickListener
import app.click.UserCenterClickListener
import app.user.status.AuthListener
import app.user.status.TokenExpiredListener
import app.user.status.UserStatusCallbacks
import app.common.BooleanCallbacks
import app.common.KvStore
import app.thread.ThreadUtils
import app.resource.Resource
import com.valdanor.tormero.network.vo.Status
import com.valdanor.tormero.network.protocol.auth.UnbindPushTokenReq
import com.valdanor.tormero.network.service.AuthService
import app.route.target.RealRouter
import app.user.listener.TokenStatusListener
import com.valdanor.core.log.Logger
import com.valdanor.tormero.base.R
import com.valdanor.tormero.common.lifecycle.AppLifecycleManager
import com.valdanor.tormero.common_widget.dialog.StandardDialog
import com.valdanor.tormero.easy_router.oldtable.RouterConfig
import com.valdanor.tormero.network.protocol.auth.RefreshTokenResp
import com.valdanor.tormero.network.service.impl.AuthServiceImpl
import com.valdanor.tormero.push.util.PushTokenUtil
import com.valdanor.tormero.services.usermanager.IUserManagerService
import com.valdanor.tormero.services.usermanager.TokenStatus
import com.valdanor.tormero.services.webview_manager.IWebViewManagerService
import com.valdanor.tormero.ui_controller.activity.BaseActivity
import com.valdanor.pinduoduo.command_center.internal.CommandCommands
import com.valdanor.pinduoduo.tracker.ImStrings
import com.valdanor.router.Router
import com.valdanor.router.annotation.Route
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Published under a route key so that Router can hand it out as a global service; each
 * construction overwrites the static callback slots, so the instance built most recently receives
 * the callbacks.
 */
@Route("router_global_service_user_manager")
class UserManagerServiceImpl : IUserManagerService, TokenExpiredListener,
    AuthListener {

    /**
     * A new AuthServiceImpl is made for each instance, and only refreshToken calls it.
     */
    val authService: AuthService = AuthServiceImpl()

    /** 用户状态变化回调监听 */
    private val userStatusListenerList = CopyOnWriteArrayList<TokenStatusListener>()

    /**
     * True while no expiry dialog from this service is open; the cancel button and
     * LoginClickListener reset it.
     */
    private var showDialog = true

    init {
        // Both slots point at this one instance, so one object handles token expiry as well as the
        // auth and error callbacks.
        UserStatusCallbacks.tokenExpiredListener = this
        UserStatusCallbacks.riskCaptchaListener = this
    }

    /**
     * Iterating a CopyOnWriteArrayList walks a snapshot, so a listener may register or unregister
     * during dispatch without breaking the loop.
     */
    private fun onLoginAction(tokenStatus: TokenStatus) {
        for (listener in userStatusListenerList) {
            listener.onTokenUpdated(tokenStatus)
        }
    }

    /**
     * Called by tokenChange for every status other than LOGIN and REFRESH_SUCCESS.
     */
    private fun onLogoutAction(tokenStatus: TokenStatus) {
        for (listener in userStatusListenerList) {
            listener.onTokenCleared(tokenStatus)
        }
    }

    /** 刷新token */
    private fun refreshToken() {
        // GlobalScope is not tied to any screen, so the refresh finishes even if the activity goes
        // away, and tokenChange then runs off the main thread.
        GlobalScope.launch {
            val resp: Resource<RefreshTokenResp> =
                PlaybackStateCompatApi21.safeApiCall("LoginManagerApiImpl refreshToken") {
                    authService.refreshToken()
                }

            // Only SUCCESS is handled; any other status leaves the stored token alone and sends no
            // TokenStatus.
            when (resp.status) {
                Status.SUCCESS -> {
                    val body = resp.data
                    // Transport success alone is not enough: isSuccess false or a null result
                    // counts as REFRESH_FAILED, and tokenChange then clears the login data.
                    if (body?.isSuccess == true && body.result != null) {
                        val accessToken = body.result?.accessToken
                        // A blank token such as "  " fails just as null does.
                        if (accessToken == null || accessToken.isBlank()) {
                            tokenChange(TokenStatus.REFRESH_FAILED)
                        } else {
                            // The token is written before REFRESH_SUCCESS is announced, so
                            // tokenChange and the push binding run after the new value is stored.
                            KvStore.setDdjbPassId(body.result!!.accessToken!!)
                            tokenChange(TokenStatus.REFRESH_SUCCESS)
                        }
                    } else {
                        tokenChange(TokenStatus.REFRESH_FAILED)
                    }
                }

                else -> {}
            }
        }
    }

    /** 触发滑动验证 */
    private fun showCaptchaDialogAction(authToken: String) {
        // The captcha needs a BaseActivity as host, taken from whichever activity the lifecycle
        // tracker reports as current.
        val tracker = AppLifecycleManager.tracker
        val lifecycleActivity = tracker.currentActivity

        val baseActivity = lifecycleActivity as? BaseActivity
        Logger.i("LoginManagerApiImpl", "showCaptchaDialogAction")
        if (baseActivity != null) {
            // The webview service gets the activity class name, the activity and the token, and
            // builds the captcha fragment from them.
            Router.build("router_global_service_webview_manager")
                .getGlobalService(IWebViewManagerService::class.java)
                .initCaptchaFragment(
                    baseActivity::class.java.name,
                    baseActivity,
                    authToken
                )
        } else {
            // With no BaseActivity, no captcha is shown and false is dispatched through
            // BooleanCallbacks instead.
            BooleanCallbacks.dispatch(false)
            Logger.w("LoginManagerApiImpl", "showCaptchaDialogAction bad context")
        }
    }

    /** 触发错误认证流程 */
    private fun showNormalErrorDialogAction(code: Int) {

        val tracker = AppLifecycleManager.tracker
        val lifecycleActivity = tracker.currentActivity

        val baseActivity = lifecycleActivity as? BaseActivity

        Logger.i("LoginManagerApiImpl", "showNormalErrorDialogAction")
        if (baseActivity != null) {
            // Each code builds its own dialog; any code other than these three shows nothing and
            // dispatches nothing.
            when (code) {
                40002 -> {
                    Logger.i("ErrorHandler", "showNeedAuthDialog")
                    val builder = StandardDialog.Builder()
                    val builderTitle = SpannableStringBuilder(ImStrings.getString(R.string.base_error_auth_title))
                    // The bold span covers the whole title, from 0 to its length.
                    builderTitle.setSpan(
                        StyleSpan(Typeface.BOLD),
                        0,
                        builderTitle.length,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                    builder.setTitle(builderTitle)
                    builder.content = ImStrings.getString(R.string.base_error_auth_desc)

                    val builderConfirm = SpannableStringBuilder(ImStrings.getString(R.string.base_error_auth_confirm))
                    builderConfirm.setSpan(
                        StyleSpan(Typeface.BOLD),
                        0,
                        builderConfirm.length,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                    builder.setConfirmText(builderConfirm)
                    // Confirm hands the activity to AutoVerifiedClickListener.
                    builder.confirmListener = AutoVerifiedClickListener(baseActivity)
                    builder.setCancelText(ImStrings.getString(R.string.base_error_auth_cancel))
                    builder.showDialogSafely(
                        baseActivity.supportFragmentManager,
                        "auth_dialog"
                    )
                }

                // Differs from 40002 only in the confirm text and in using
                // UserCenterClickListener.
                40003 -> {
                    Logger.i("ErrorHandler", "showIsAuthingDialog")
                    val builder = StandardDialog.Builder()
                    val builderTitle = SpannableStringBuilder(ImStrings.getString(R.string.base_error_auth_title))
                    builderTitle.setSpan(
                        StyleSpan(Typeface.BOLD),
                        0,
                        builderTitle.length,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                    builder.setTitle(builderTitle)
                    builder.content = ImStrings.getString(R.string.base_error_auth_desc)

                    val builderConfirm = SpannableStringBuilder(ImStrings.getString(R.string.base_error_auth_authing_confirm))
                    builderConfirm.setSpan(
                        StyleSpan(Typeface.BOLD),
                        0,
                        builderConfirm.length,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                    builder.setConfirmText(builderConfirm)
                    builder.confirmListener = UserCenterClickListener(baseActivity)
                    builder.setCancelText(ImStrings.getString(R.string.base_error_auth_cancel))
                    builder.showDialogSafely(
                        baseActivity.supportFragmentManager,
                        "auth_dialog"
                    )
                }

                // Shows a plain title with one confirm button and sets no confirm listener.
                40004 -> {
                    Logger.i("ErrorHandler", "showErrorAuthDialog")
                    val builder = StandardDialog.Builder()
                    builder.setTitle(
                        ImStrings.getString(R.string.base_error_auth_fail)
                    )
                    builder.setConfirmText(ImStrings.getString(R.string.base_confirm))
                    // All three branches use the tag "auth_dialog".
                    builder.showDialogSafely(
                        baseActivity.supportFragmentManager,
                        "auth_dialog"
                    )
                }
            }
        } else {
            BooleanCallbacks.dispatch(false)
            Logger.w("LoginManagerApiImpl", "showNormalErrorDialogAction bad context")
        }
    }


    /**
     * Off the main thread the dialog is posted, so in onTokenExpired the LOGOUT from tokenChange
     * can run before the dialog appears.
     */
    private fun showTokenExpiredDialog() {
        if (Looper.getMainLooper().thread === Thread.currentThread()) {
            showTokenExpiredDialogAction()
        } else {
            ThreadUtils.postToMain {
                showTokenExpiredDialogAction()
            }
        }
    }

    private fun showTokenExpiredDialogAction() {
        val tracker = AppLifecycleManager.tracker
        val lifecycleActivity = tracker.currentActivity

        val baseActivity = lifecycleActivity as? BaseActivity

        Logger.i("LoginManagerApiImpl", "showTokenExpiredDialogAction")
        // The flag keeps a second expiry from stacking another dialog; it is set back to true only
        // by the cancel button or the login click, and it is left untouched when no BaseActivity
        // is current.
        if (showDialog && baseActivity != null) {
            showDialog = false
            // Inside apply, this is the activity, and this@UserManagerServiceImpl passes the
            // service so the login button can reset showDialog.
            baseActivity?.apply {
                val builder = StandardDialog.Builder()
                builder.setTitle(ImStrings.getString(R.string.base_session_expired))
                builder.setCancelText(ImStrings.getString(R.string.base_not_login_for_now))
                // Cancel only re-enables the dialog and does not navigate.
                builder.cancelListener = View.OnClickListener {
                    showDialog = true
                }
                builder.setConfirmText(ImStrings.getString(R.string.base_go_to_login))
                builder.confirmListener = LoginClickListener(this, this@UserManagerServiceImpl)
                // This dialog uses the tag "authentication_dialog", apart from the auth dialogs.
                builder.showDialogSafely(
                    supportFragmentManager,
                    "authentication_dialog"
                )
            }
        }
    }

    /** 决策token是否需要刷新 */
    override fun decideRefreshToken() {
        // Login means both stored ids are non-blank; a missing key gives "", and the elvis covers
        // a null result.
        val passId = KvStore.sDefault.getString("KV_DDJB_PASS_ID", "") ?: ""
        val duoId = KvStore.sDefault.getString("KV_DUO_ID", "") ?: ""
        var isLogin = true
        if (passId.isBlank() || duoId.isBlank()) {
            isLogin = false
        }

        if (!isLogin) return

        // A missing time defaults to 0, so sub equals the current epoch millis and a refresh
        // starts. For example, stored 1_000 and now 86_401_000 give 86_400_000, which equals
        // ONE_DAY and refreshes. Nothing in this method writes the time.
        val storedTime = KvStore.sDefault.getLong("KV_REFRESH_TOKEN_TIME", 0L)
        val currentTime = System.currentTimeMillis()

        // The difference is current minus stored, so it reaches ONE_DAY once the stored time
        // lies at least a day in the past.
        val sub = currentTime - storedTime

        if (sub >= ONE_DAY) {
            refreshToken()
        }

    }

    /** 滑动验证 */
    @Synchronized
    override fun onAuth(authToken: String) {
        // @Synchronized covers only this dispatch; a posted dialog runs later on the main thread,
        // outside the lock.
        if (Looper.getMainLooper().thread === Thread.currentThread()) {
            showCaptchaDialogAction(authToken)
        } else {
            ThreadUtils.postToMain {
                showCaptchaDialogAction(authToken)
            }
        }
    }

    /** 错误认证流程 */
    @Synchronized
    override fun onNormalError(errorCode: Int) {
        if (Looper.getMainLooper().thread === Thread.currentThread()) {
            showNormalErrorDialogAction(errorCode)
        } else {
            ThreadUtils.postToMain {
                showNormalErrorDialogAction(errorCode)
            }
        }
    }

    /** 触发token过期 */
    @Synchronized
    override fun onTokenExpired() {
        // LOGOUT goes out only while both ids are non-blank; tokenChange clears them, so a second
        // expiry still requests the dialog but sends no second LOGOUT.
        showTokenExpiredDialog()
        val passId = KvStore.sDefault.getString("KV_DDJB_PASS_ID", "") ?: ""
        val duoId = KvStore.sDefault.getString("KV_DUO_ID", "") ?: ""
        var isLogin = true
        if (passId.isBlank() || duoId.isBlank()) {
            isLogin = false
        }

        if (isLogin) {
            tokenChange(TokenStatus.LOGOUT)
        }

    }

    override fun registerUserStatusListener(listener: TokenStatusListener) {
        // A listener that is already registered is ignored, so it gets each event once.
        if (userStatusListenerList.contains(listener)) return
        userStatusListenerList.add(listener)
    }

    /**
     * token状态变化
     * 刷新成功或登录时绑定推送，其余状态解绑推送并清空本地登录信息
     * @param tokenStatus
     */
    override fun tokenChange(tokenStatus: TokenStatus) {
        Logger.i("LoginManagerApiImpl", "tokenChange, tokenStatus = ${tokenStatus.name}")
        // REFRESH_SUCCESS only binds push; LOGIN also tells listeners through onTokenUpdated.
        if (tokenStatus == TokenStatus.REFRESH_SUCCESS || tokenStatus == TokenStatus.LOGIN) {
            PushTokenUtil.bindPushToken(CommandCommands.application)
            if (tokenStatus == TokenStatus.LOGIN) {
                onLoginAction(tokenStatus)
            }
        } else {
            // The unbind request reads the stored ids before they are cleared below. userId
            // becomes null when the stored id is not numeric, and recordTime is in seconds.
            PushTokenUtil.unbindPushToken(UnbindPushTokenReq().apply {
                pddid = KvStore.sDefault.getString("KV_PDD_ID", "")
                userId = KvStore.sDefault.getString("KV_DUO_ID", "")?.toLongOrNull()
                recordTime = System.currentTimeMillis() / 1000
            })

            // This must come after the request is built, or the request would read empty ids.
            KvStore.setDuoId("")
            KvStore.setMallId("")
            KvStore.setDdjbPassId("")
            // Listeners get the actual status, such as LOGOUT or REFRESH_FAILED, through
            // onTokenCleared.
            onLogoutAction(tokenStatus)
        }

        // Runs for every status, after the bind or unbind branch.
        IDeviceService.getDeviceService().reportPddId("4", false)
    }

    /**
     * Removing a listener that was never registered does nothing.
     */
    override fun unregisterUserStatusListener(listener: TokenStatusListener) {
        userStatusListenerList.remove(listener)
    }

    /**
     * Opens the login screen from the expiry dialog; as a nested class it can write the service's
     * private showDialog.
     */
    class LoginClickListener(private val activity: BaseActivity, private val impl: UserManagerServiceImpl) : View.OnClickListener {
        override fun onClick(v: View?) {
            // The flag is reset before navigating, so a later expiry can show the dialog again.
            impl.showDialog = true
            (PlaybackStateCompatApi21.buildRouter(RouterConfig.FragmentType.LOGIN.tabName) as RealRouter).go(activity)
        }
    }

    companion object {

        private const val TAG: String = "LoginManagerApiImpl"
        /**
         * One day in milliseconds: 24 × 60 × 60 × 1000 = 86_400_000.
         */
        private const val ONE_DAY = 24 * 60 * 60 * 1000L
    }
}
