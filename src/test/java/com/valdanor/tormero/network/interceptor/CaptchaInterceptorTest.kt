package com.valdanor.tormero.network.interceptor

import android.os.Looper
import app.common.BooleanCallbacks
import app.network.config.ServedApi
import app.network.config.UrlConfigDelegate
import app.network.config.ServerConfig
import app.user.status.AuthListener
import app.user.status.UserStatusCallbacks
import com.valdanor.tormero.base.api.UserManagerServiceImpl
import com.valdanor.tormero.common.lifecycle.AppLifecycleManager
import com.valdanor.tormero.network.config.RetrofitFactory
import com.valdanor.tormero.ui_controller.activity.BaseActivity
import com.valdanor.tormero.web.WebFragment
import garnolix.core.KernelHost
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
    /**
     * The captcha reply: code 54001 with the token the user is asked to verify.
     */
    private val captcha = """{"error_code":54001,"result":{"VerifyAuthToken":"tok-1"}}"""
    /**
     * Counts the requests ServedApi has answered, so the first five get the captcha and the rest
     * succeed.
     */
    private val answered = AtomicInteger()

    /** The server answers the first five requests with the captcha, the others as done. */
    @get:Rule
    val api = ServedApi("captcha_test") { if (answered.getAndIncrement() < 5) captcha else """{"success":true}""" }

    /** The server: answers each call with the next body, as JSON. */
    private fun client(vararg bodies: String) = OkHttpClient.Builder()
        .addInterceptor(CaptchaInterceptor())
        .addInterceptor { chain ->
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), bodies[calls++]))
                .build()
        }
        .build()

    private fun call(client: OkHttpClient, url: String = "https://gateway.example/api/query") =
        client.newCall(Request.Builder().url(url).build()).execute().body()!!.string()

    /** Runs the main thread's work (unless not [onMain]) until [done] holds, ten seconds at most. */
    private fun waitUntil(onMain: Boolean = true, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            // Throws IllegalStateException so a wait that never ends fails the test instead of
            // hanging it.
            check(System.currentTimeMillis() < deadline) { "timed out" }
            // With onMain false the main thread's work stays queued, so nothing waiting there runs
            // before the caller idles it.
            if (onMain) shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Runs the call on a network thread and answers the captcha with [verified] once it waits for it. */
    private fun callAndVerify(client: OkHttpClient, verified: Boolean): String {
        val executor = Executors.newSingleThreadExecutor()
        // The call blocks until the captcha is answered, so it runs on another thread while this
        // one answers it.
        val result = executor.submit<String> { call(client) }
        // Dispatching before the request has registered its callback would reach nobody.
        waitUntil(onMain = false) { BooleanCallbacks.callbacks.isNotEmpty() }
        BooleanCallbacks.dispatch(verified)
        // The timeout turns a request that never returns into a failure.
        return result.get(10, TimeUnit.SECONDS).also { executor.shutdown() }
    }

    @After
    fun tearDown() {
        // The listener is shared, so a later test would otherwise report into this test's lists.
        UserStatusCallbacks.riskCaptchaListener = null
        // requests a failed test leaves waiting go on
        BooleanCallbacks.dispatch(false)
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

        // Two bodies: the captcha, then the answer to the repeat that verification triggers; the
        // captcha's token goes to the listener.
        assertEquals("""{"success":true}""", callAndVerify(client(captcha, """{"success":true}"""), true))
        assertEquals(listOf("tok-1"), tokens)

        // Verification refused: the captcha reply comes back, still readable.
        calls = 0
        // The client has one body, so a repeat would throw; the caller gets the captcha reply
        // instead.
        assertEquals(captcha, callAndVerify(client(captcha), false))

        // Other codes go to the listener as they are, with the body left readable.
        calls = 0
        assertEquals("""{"errorCode":40001}""", call(client("""{"errorCode":40001}""")))
        assertEquals(listOf(40001), errorCodes)
    }

    @Test
    fun aReplyThatIsNotJsonReachesTheCallerAsSent() {
        // A body that is not JSON passes through untouched.
        assertEquals("<html>Sale</html>", call(client("<html>Sale</html>")))
    }

    /**
     * The captcha page's host and a screen; five of the app's requests go out at once and get the
     * captcha answer, and once all five wait on it the screen runs what they asked of it.
     */
    private fun fiveRequestsWaitOnTheCaptcha(): Pair<BaseActivity, List<Future<String>>> {
        KernelHost.initMeco(RuntimeEnvironment.getApplication())
        api.server.contentType = "application/json"
        // The captcha page on a host whose pages may call the app's JS APIs.
        val served = UrlConfigDelegate.delegate
        // Every other setting still comes from the former config; the page url below is built on
        // this host.
        UrlConfigDelegate.delegate = object : ServerConfig by served {
            override fun getGatewayIps() = "https://m.store.example/"
        }
        // Registered before the activity is built, so the lifecycle manager sees that activity's
        // creation.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(AppLifecycleManager)
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        UserManagerServiceImpl()
        // Five threads, so all five requests are in flight at once; shutdown lets the submitted
        // ones finish.
        val executor = Executors.newFixedThreadPool(5)
        val results = List(5) { executor.submit<String> { call(RetrofitFactory.client, api.server.url("/api/query")) } }
        executor.shutdown()
        // The main thread is not idled until all five wait, so the page is asked for five times
        // before any is shown.
        waitUntil(onMain = false) { BooleanCallbacks.callbacks.size == 5 }
        shadowOf(Looper.getMainLooper()).idle()
        return activity to results
    }

    @Test
    fun fiveRequestsAnsweredWithTheCaptchaShowOnePageWhoseEndRepeatsThemAll() {
        val (activity, results) = fiveRequestsWaitOnTheCaptcha()
        val pages = activity.supportFragmentManager.fragments.filter { it.tag == "CAPTCHA_DIALOG_TAG" }
        // Five waiting requests share one page.
        assertEquals(1, pages.size)
        val page = pages[0] as WebFragment
        assertEquals("https://m.store.example/mobile/app-captcha.html?VerifyAuthToken=tok-1", page.url)

        // The page ends the captcha: it is closed and every request goes out again, with its token.
        page.customWebView.jsBridge.service.invoke("showAlert", """{"identifier":1,"request":{"show":false,"verifyTokenResult":true}}""")
        waitUntil { results.all { it.isDone } }
        assertEquals(List(5) { """{"success":true}""" }, results.map { it.get() })
        assertNull(activity.supportFragmentManager.findFragmentByTag("CAPTCHA_DIALOG_TAG"))
        // The first five requests got the captcha; the five after them are the repeats, each
        // carrying the token as a header.
        assertEquals(List(5) { "tok-1" }, api.server.requests.drop(5).map { it.headers.getFirst("VerifyAuthToken") })
    }

    @Test
    fun backOnTheCaptchaPageClosesItAndTheRequestsGetTheCaptchaAnswer() {
        val (activity, results) = fiveRequestsWaitOnTheCaptcha()

        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()

        waitUntil { results.all { it.isDone } }
        // Closing the page by back hands every request the captcha reply as its answer.
        assertEquals(List(5) { captcha }, results.map { it.get() })
        assertNull(activity.supportFragmentManager.findFragmentByTag("CAPTCHA_DIALOG_TAG"))
        // Back closes only the page, not the activity under it.
        assertFalse(activity.isFinishing)
        // Five requests in all: none was repeated.
        assertEquals(5, api.server.requests.size)
    }
}
