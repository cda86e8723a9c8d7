package com.valdanor.tormero.personal.ui

import android.os.Looper
import android.widget.TextView
import app.common.KvStore
import app.network.config.DefaultUrlConfig
import app.network.config.UrlConfigDelegate
import app.network.config2.ServerConfig
import com.tencent.mmkv.MMKV
import com.valdanor.pinduoduo.reporting.LocalServer
import com.valdanor.tormero.personal.R
import com.valdanor.tormero.services.usermanager.TokenStatus
import com.valdanor.tormero.ui_controller.activity.BaseActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PersonalManageFragmentTest {

    // The user info answers with the user's data; every other query of the page fails.
    private val server = LocalServer {
        if (it.path.endsWith("/account/user_info")) {
            """{"success":true,"errorCode":0,"result":{"duoId":42,"nickname":"小明","auditStatus":1,"level":101}}"""
        } else {
            """{"success":false,"errorCode":500,"errorMsg":"busy","result":null}"""
        }
    }

    @Before
    fun setUp() {
        KvStore.sDefault = MMKV.mmkvWithID("personal_manage_test")
        val base = server.url("/")
        UrlConfigDelegate.delegate = object : ServerConfig by DefaultUrlConfig() {
            override fun getBackupHosts(): String = base
        }
    }

    @After
    fun tearDown() {
        server.stop()
        UrlConfigDelegate.delegate = DefaultUrlConfig()
    }

    private fun logIn() {
        KvStore.sDefault.putString("KV_DDJB_PASS_ID", "pass-1")
        KvStore.sDefault.putString("KV_DUO_ID", "42")
    }

    private fun open(): PersonalManageFragment {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val page = PersonalManageFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page, "user").commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return page
    }

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun theLoggedInUsersPageShowsTheirNameAndIdFromTheServedUserInfo() {
        logIn()
        val page = open()
        val personal = page.childFragmentManager.findFragmentByTag("personal_login") as PersonalFragmentV2
        val nickname = personal.requireView().findViewById<TextView>(R.id.tv_personal_nickname)

        waitFor { nickname.text.toString() == "小明" }

        assertEquals("小明", nickname.text.toString())
        assertEquals("ID: 42", personal.requireView().findViewById<TextView>(R.id.tv_personal_id).text.toString())
        assertTrue(server.requests.any { it.path.endsWith("/account/user_info") })
    }

    @Test
    fun aLoggedOutUserSeesTheLoginPageUntilTheTokenArrives() {
        val page = open()
        val loggedOut = page.childFragmentManager.findFragmentByTag("personal_unlogin")!!
        assertTrue(loggedOut.isVisible)
        assertTrue(loggedOut.requireView().findViewById<TextView>(R.id.btnNotLogin).hasOnClickListeners())
        assertTrue(server.requests.isEmpty())

        logIn()
        page.onTokenUpdated(TokenStatus.LOGIN)

        assertTrue(page.childFragmentManager.findFragmentByTag("personal_login")!!.isVisible)
        assertFalse(loggedOut.isVisible)
    }
}
