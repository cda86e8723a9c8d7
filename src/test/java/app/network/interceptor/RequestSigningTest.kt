package app.network.interceptor

import app.common.KvStore
import app.env.impl.SignatureRequestInterceptor
import app.network.config.DefaultUrlConfig
import app.network.config.UrlConfigDelegate
import app.network.config.ServerConfig
import app.upload.file.FileSignatureRequest
import com.tencent.mmkv.MMKV
import com.valdanor.pinduoduo.arch.quickcall.QuickCall
import com.valdanor.pinduoduo.http.client.QuickCallBizLogic
import com.valdanor.pinduoduo.reporting.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The upload signature request as the app sends it: a quick call that the start's delegate hands
 * to the app's own client, whose interceptors add the login headers. The native library that would
 * add the secure tags has a plain stand-in here, so those tags are not checked.
 */
@RunWith(RobolectricTestRunner::class)
class RequestSigningTest {

    /**
     * The reply's "result" object is parsed into this map.
     */
    class Answer {
        var result: Map<String, Any>? = null
    }

    private val server = LocalServer { """{"success":true,"result":{"signature":"sig-1"}}""" }

    @Before
    fun setUp() {
        // Login state the interceptors read: the pass id and the verify token go out as headers,
        // and the canary flag becomes x-canary-staging: staging.
        KvStore.sDefault = MMKV.mmkvWithID("request_signing_test")
        KvStore.setDdjbPassId("pass-1")
        KvStore.sDefault.putString("KV_AUTH_TOKEN", "verify-1")
        KvStore.sDefault.putBoolean("KEY_IS_CANARY", true)
        // As the main process's start joins it.
        QuickCallBizLogic.getInstance().setIquickCallBizDelegate(SignatureRequestInterceptor())
        val gateway = server.url("/")
        // Only the gateway points to the local server; the plain call below uses the server's url
        // directly.
        UrlConfigDelegate.delegate = object : ServerConfig by DefaultUrlConfig() {
            override fun getGatewayIps(): String = gateway
        }
    }

    @After
    fun tearDown() {
        // The delegate is a process-wide setting, so it is cleared to keep later quick calls off
        // it.
        QuickCallBizLogic.getInstance().setIquickCallBizDelegate(null)
        UrlConfigDelegate.delegate = DefaultUrlConfig()
        server.stop()
    }

    @Test
    fun theSignatureRequestCarriesTheLoginHeadersAndOtherQuickCallsDoNot() {
        val sign = QuickCall.newFastBuilder(FileSignatureRequest().getEndpoint())
        sign.setJsonBody(mapOf("bucket_tag" to "file"))

        // execute waits for the answer, and a null result fails the test at once.
        val signature = QuickCall(sign).execute(Answer::class.java)!!
        QuickCall(QuickCall.newFastBuilder(server.url("/api/query"))).execute(Answer::class.java)

        assertEquals("sig-1", signature.body!!.result!!["signature"])
        // Destructuring needs exactly the two requests, with the signature request first.
        val (signRequest, plainRequest) = server.requests
        assertEquals("/general_auth/get_signature", signRequest.path)
        // The secure-tag interceptor reads the body; it still goes out whole.
        assertEquals("""{"bucket_tag":"file"}""", signRequest.text())
        assertEquals("pass-1", signRequest.headers.getFirst("ddjbpassid"))
        assertEquals("pass-1", signRequest.headers.getFirst("passid"))
        assertEquals("verify-1", signRequest.headers.getFirst("VerifyAuthToken"))
        // The stored user agent is trimmed before comparing.
        assertEquals(KvStore.buildUserAgent()!!.trim(), signRequest.userAgent)
        // The header is sent, but with an empty value.
        assertEquals("", signRequest.headers.getFirst("anti-content"))
        assertEquals("staging", signRequest.headers.getFirst("x-canary-staging"))
        assertNull(plainRequest.headers.getFirst("ddjbpassid"))
        assertNull(plainRequest.headers.getFirst("anti-content"))
    }
}
