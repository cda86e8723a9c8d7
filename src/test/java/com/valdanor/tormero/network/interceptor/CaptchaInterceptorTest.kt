package com.valdanor.tormero.network.interceptor

import android.os.Looper
import app.common.BooleanCallbacks
import app.network.config.ServedApi
import app.network.config.UrlConfigDelegate
import app.network.config2.ServerConfig
import app.user.status.AuthListener
import app.user.status.UserStatusCallbacks
import com.valdanor.tormero.base.api.UserManagerServiceImpl
import com.valdanor.tormero.common.lifecycle.AppLifecycleManager
import com.valdanor.tormero.network.protocol.auth.GetVerifyCodeReq
import com.valdanor.tormero.network.service.impl.AuthServiceImpl
import com.valdanor.tormero.network.vo.Status
import com.valdanor.tormero.ui_controller.activity.BaseActivity
import com.valdanor.tormero.web.WebFragment
import garnolix.core.KernelHost
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CaptchaInterceptorTest {

    private val tokens = mutableListOf<String>()
    private val errorCodes = mutableListOf<Int>()
    private var calls = 0
    private val replies = ArrayDeque<String>()

    @get:Rule
    val api = ServedApi("captcha_test") { replies.removeFirst() }

    /** The server: answers each call with the next body, as JSON. */
    private fun client(vararg bodies: String) = OkHttpClient.Builder()
        .addInterceptor(CaptchaInterceptor())
        .addInterceptor { chain ->
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), bodies[calls++]))
                .build()
        }
        .build()

    private fun call(client: OkHttpClient) =
        client.newCall(Request.Builder().url("https://gateway.example/api/query").build()).execute().body()!!.string()

    /** Runs the call on a network thread and answers the captcha with [verified] once it waits for it. */
    private fun callAndVerify(client: OkHttpClient, verified: Boolean): String {
        val executor = Executors.newSingleThreadExecutor()
        val result = executor.submit<String> { call(client) }
        val deadline = System.currentTimeMillis() + 10_000
        while (BooleanCallbacks.callbacks.isEmpty()) {
            check(System.currentTimeMillis() < deadline) { "the call never waited for the captcha" }
            Thread.sleep(10)
        }
        BooleanCallbacks.dispatch(verified)
        return result.get(10, TimeUnit.SECONDS).also { executor.shutdown() }
    }

    @After
    fun tearDown() {
        UserStatusCallbacks.riskCaptchaListener = null
    }

    @Test
    fun aCaptchaReplyWaitsForTheUserAndRepeatsTheRequestOnceVerified() {
        UserStatusCallbacks.riskCaptchaListener = object : AuthListener {
            override fun onAuth(token: String) {
                tokens.add(token)
            }

            override fun onNormalError(code: Int) {
                errorCodes.add(code)
            }
        }
        val captcha = """{"error_code":54001,"result":{"VerifyAuthToken":"tok-1"}}"""

        assertEquals("""{"success":true}""", callAndVerify(client(captcha, """{"success":true}"""), true))
        assertEquals(listOf("tok-1"), tokens)

        // Verification refused: the captcha reply comes back, still readable.
        calls = 0
        assertEquals(captcha, callAndVerify(client(captcha), false))

        // Other codes go to the listener as they are, with the body left readable.
        calls = 0
        assertEquals("""{"errorCode":40001}""", call(client("""{"errorCode":40001}""")))
        assertEquals(listOf(40001), errorCodes)
    }

    @Test
    fun theAppsRequestShowsTheCaptchaPageWhoseEndRepeatsTheRequest() {
        KernelHost.initMeco(RuntimeEnvironment.getApplication())
        api.server.contentType = "application/json"
        // The captcha page on a host whose pages may call the app's JS APIs.
        val served = UrlConfigDelegate.delegate
        UrlConfigDelegate.delegate = object : ServerConfig by served {
            override fun getGatewayIps() = "https://m.store.example/"
        }
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(AppLifecycleManager)
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        UserManagerServiceImpl()
        replies.add("""{"error_code":54001,"result":{"VerifyAuthToken":"tok-1"}}""")
        replies.add("""{"success":true,"errorCode":0,"result":true}""")

        val executor = Executors.newSingleThreadExecutor()
        val result = executor.submit<Boolean?> {
            runBlocking {
                AuthServiceImpl().getVerifyCode(GetVerifyCodeReq("13800000000", "", 1L, "2.46", "anti", GetVerifyCodeReq.ROUTER_LOGIN, "pdd-1"))
            }.takeIf { it.status == Status.SUCCESS }?.data?.isResult()
        }
        val deadline = System.currentTimeMillis() + 10_000
        var page: WebFragment? = null
        while (page == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            page = activity.supportFragmentManager.findFragmentByTag("CAPTCHA_DIALOG_TAG") as WebFragment?
            Thread.sleep(10)
        }
        assertEquals("https://m.store.example/mobile/app-captcha.html?VerifyAuthToken=tok-1", page!!.url)

        // The page ends the captcha: it is closed and the request goes out again, with its token.
        page.customWebView.jsBridge.service.invoke("showAlert", """{"identifier":1,"request":{"show":false,"verifyTokenResult":true}}""")
        while (!result.isDone && System.currentTimeMillis() < deadline + 10_000) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(true, result.get(1, TimeUnit.SECONDS))
        executor.shutdown()
        assertNull(activity.supportFragmentManager.findFragmentByTag("CAPTCHA_DIALOG_TAG"))
        assertEquals(2, api.server.requests.size)
        assertEquals("tok-1", api.server.requests[1].headers.getFirst("VerifyAuthToken"))
    }
}
