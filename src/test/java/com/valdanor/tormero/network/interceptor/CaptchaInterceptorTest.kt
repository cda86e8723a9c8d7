package com.valdanor.tormero.network.interceptor

import app.common.BooleanCallbacks
import app.user.status.AuthListener
import app.user.status.UserStatusCallbacks
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CaptchaInterceptorTest {

    private val tokens = mutableListOf<String>()
    private val errorCodes = mutableListOf<Int>()
    private var calls = 0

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
}
