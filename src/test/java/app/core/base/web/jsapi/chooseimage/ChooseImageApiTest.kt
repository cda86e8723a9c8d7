package app.core.base.web.jsapi.chooseimage

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.env.impl.AppEnvConfig
import app.jsapi.bridge.JsBridgeTest
import app.network.config.ServedApi
import app.network.config.UrlConfigDelegate
import app.network.config.ServerConfig
import app.route.props.ForwardProps
import com.valdanor.pinduoduo.common.upload.task.GalerieService
import com.valdanor.pinduoduo.reporting.LocalUploadHosts
import com.valdanor.tormero.web.WebFragment
import garnolix.core.KernelHost
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A web page's chooseImage: the picked image is uploaded with the app's upload settings (the
 * signature from the gateway, the upload hosts from the credential), here both on a local server,
 * and the page gets the image's url, or an error when the server answers with one.
 */
@RunWith(RobolectricTestRunner::class)
class ChooseImageApiTest {

    /**
     * The server reads this at each request, so a test may change it before choosing an image.
     */
    private var uploadAnswer = """{"url":"https://img.example/a.jpg"}"""

    @get:Rule
    val api = ServedApi("choose_image_test") {
        // The signature call gets a fixed signature. Every other path, including the upload, gets
        // uploadAnswer.
        if (it.path.endsWith("/get_signature")) """{"signature":"signed"}""" else uploadAnswer
    }

    private lateinit var activity: FragmentActivity
    private lateinit var page: WebFragment

    @Before
    fun openPage() {
        val served = UrlConfigDelegate.delegate
        // Delegation keeps the rest of the server config, and only the gateway points at the local
        // server.
        UrlConfigDelegate.delegate = object : ServerConfig by served {
            override fun getGatewayIps() = api.server.url("/")
        }
        GalerieService.getInstance().setGalerieInnerImpl(object : AppEnvConfig() {
            override fun getCredential() = LocalUploadHosts(api.server.url("")).credential
        })
        KernelHost.initMeco(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        page = WebFragment()
        page.arguments = Bundle().apply {
            putParcelable("EXTRA_KEY_PROPS", ForwardProps("https://m.store.example/page.html").apply { props = "{}" })
        }
        // commitNow is used so the page's web view exists when the test goes on.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page, "web").commitNow()
    }

    /** The page chooses an image, the picker hands back a photo; the script the page gets back. */
    private fun chooseImage(): String {
        val bridge = page.customWebView.jsBridge
        // Identifier 5 tags the reply, and the wait below looks for it.
        bridge.service.invoke("chooseImage", """{"identifier":5,"request":{"maxCount":1}}""")
        JsBridgeTest.pageScript(bridge)
        val photo = File(activity.cacheDir, "photo.png")
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The upload runs off the test thread, so this polls every 20 ms for up to 20 s and then
        // returns what came last.
        val deadline = System.currentTimeMillis() + 20_000
        var js = ""
        while (!js.contains("\"identifier\":5") && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            js = JsBridgeTest.pageScript(bridge) ?: ""
        }
        return js
    }

    @Test
    fun aChosenImageIsUploadedAndThePageGetsItsUrl() {
        val js = chooseImage()

        assertTrue(js, js.contains("\"success\":true") && js.contains("\"urls\":[\"https:\\/\\/img.example\\/a.jpg\"]"))
        // Destructuring needs at least two requests: the signature call first, then the upload.
        val (signature, upload) = api.server.requests
        assertEquals("/general_auth/get_signature", signature.path)
        assertTrue(signature.text().contains("\"bucket_tag\":\"pdd_ims\""))
        assertTrue(upload.path.endsWith("/v4/store_image"))
        // ISO-8859-1 turns each byte into one char, so the file's bytes can be found inside the
        // multipart body.
        val body = String(upload.body, Charsets.ISO_8859_1)
        // Exactly one choose_image_ file must be in the cache: the one that was sent.
        val sent = activity.cacheDir.listFiles()!!.single { it.name.startsWith("choose_image_") }.readBytes()
        assertTrue(sent.isNotEmpty() && body.contains(String(sent, Charsets.ISO_8859_1)))
        assertTrue(body.contains("name=\"upload_sign\"") && body.contains("signed"))
    }

    @Test
    fun anErrorAnswerGivesThePageAnUploadError() {
        uploadAnswer = """{"error_code":50001,"error_msg":"server busy"}"""

        val js = chooseImage()

        assertTrue(js, js.contains("\"success\":false") && js.contains("\"errorType\":4"))
        assertTrue(api.server.requests.any { it.path.endsWith("/v4/store_image") })
    }
}
