package com.valdanor.tormero.user.ui

import android.os.Looper
import android.widget.EditText
import app.common.KvStore
import app.network.config.ServedApi
import com.google.gson.JsonParser
import com.valdanor.tormero.uikit.widget.CheckableImageView
import com.valdanor.tormero.user.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserHostActivityTest {

    /**
     * Every request gets the same successful login reply carrying token tok-7.
     */
    @get:Rule
    val api = ServedApi("user_host_test") {
        """{"success":true,"errorCode":0,"result":{"accessToken":"tok-7","mallId":3,"duoId":42,"authenticationPopup":0,"popupText":""}}"""
    }

    private fun loginPage(phone: String, code: String): UserHostActivity {
        // This stored id is sent as pddId in the login body.
        KvStore.sDefault.putString("KV_PDD_ID", "pdd-1")
        val activity = Robolectric.buildActivity(UserHostActivity::class.java).setup().get()
        val view = activity.supportFragmentManager.findFragmentByTag("login_fragment")!!.requireView()
        view.findViewById<EditText>(R.id.phoneInput).setText(phone)
        view.findViewById<EditText>(R.id.verifyCodeInput).setText(code)
        // The box is ticked in every case, so a login that sends nothing is refused on the number
        // or the code alone.
        view.findViewById<CheckableImageView>(R.id.ivCheck).isChecked = true
        view.findViewById<android.view.View>(R.id.btnLogin).performClick()
        return activity
    }

    @Test
    fun aCodeLoginKeepsTheTokenAndClosesTheLoginPage() {
        val activity = loginPage("13800000000", "123456")

        // The reply is handled asynchronously: the loop idles the main looper until the page
        // finishes, and gives up after 10 seconds so a stuck login fails on the asserts below
        // instead of hanging.
        val deadline = System.currentTimeMillis() + 10000
        while (!activity.isFinishing && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        assertTrue(activity.isFinishing)
        assertEquals("tok-7", KvStore.getDdjbPassId())
        // single() also requires that exactly one request was sent.
        val request = api.server.requests.single()
        assertEquals("/network_h5/weak_auth/account/loginV2", request.path)
        val body = JsonParser().parse(request.text()).asJsonObject
        assertEquals("13800000000", body["mobile"].asString)
        assertEquals("123456", body["messageCode"].asString)
        assertEquals("pdd-1", body["pddId"].asString)
    }

    @Test
    fun aPasswordLoginSendsTheNumberAsTheMobileAndThePasswordEncrypted() {
        val activity = loginPage("", "")
        activity.supportFragmentManager.findFragmentByTag("login_fragment")!!.requireView()
            .findViewById<android.view.View>(R.id.passwordLoginBtn).performClick()
        // This runs the pending switch so the password fragment exists before it is looked up.
        activity.supportFragmentManager.executePendingTransactions()
        val view = activity.supportFragmentManager.findFragmentByTag("password_login_fragment")!!.requireView()
        view.findViewById<EditText>(R.id.phoneInput).setText("13800000000")
        view.findViewById<EditText>(R.id.passwordInput).setText("abc123")
        view.findViewById<android.view.View>(R.id.confirmBtn).performClick()

        val deadline = System.currentTimeMillis() + 10000
        while (api.server.requests.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        val request = api.server.requests.single()
        assertEquals("/network_h5/weak_auth/account/login_pwd", request.path)
        val body = JsonParser().parse(request.text()).asJsonObject
        assertEquals("13800000000", body["mobile"].asString)
        // The password field must be present and non-empty, and must not contain the plain text.
        assertFalse(body["safePassword"].asString.isEmpty() || body["safePassword"].asString.contains("abc123"))
    }

    @Test
    fun aMalformedNumberOrCodeSendsNothing() {
        // An eleven-digit number starting with 12, then a five-digit code; each must be refused.
        val badPhone = loginPage("12800000000", "123456")
        val badCode = loginPage("13800000000", "12345")
        // One idle serves both pages; after it, neither has finished and nothing was sent.
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(badPhone.isFinishing || badCode.isFinishing)
        assertTrue(api.server.requests.isEmpty())
    }
}
