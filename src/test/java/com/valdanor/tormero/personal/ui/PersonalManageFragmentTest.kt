package com.valdanor.tormero.personal.ui

import android.widget.TextView
import app.network.config.ServedApi
import com.valdanor.tormero.personal.R
import com.valdanor.tormero.services.usermanager.TokenStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PersonalManageFragmentTest {

    // The user info answers with the user's data; every other query of the page fails.
    @get:Rule
    val api = ServedApi("personal_manage_test") {
        // Only the user info succeeds, so the page's name and id can only come from it.
        if (it.path.endsWith("/account/user_info")) {
            """{"success":true,"errorCode":0,"result":{"duoId":42,"nickname":"小明","auditStatus":1,"level":101}}"""
        } else {
            """{"success":false,"errorCode":500,"errorMsg":"busy","result":null}"""
        }
    }

    @Test
    fun theLoggedInUsersPageShowsTheirNameAndIdFromTheServedUserInfo() {
        // Logged in before the page opens, so it starts on the logged-in child.
        api.logIn()
        val page = api.open(PersonalManageFragment()) {
            it.requireView().findViewById<TextView>(R.id.tv_personal_nickname).text.toString() == "小明"
        }
        // The page shows its logged-in child under "personal_login" and its logged-out one under
        // "personal_unlogin".
        val personal = page.childFragmentManager.findFragmentByTag("personal_login") as PersonalFragmentV2
        val nickname = personal.requireView().findViewById<TextView>(R.id.tv_personal_nickname)

        assertEquals("小明", nickname.text.toString())
        // The id is "ID: " followed by the served duoId, 42.
        assertEquals("ID: 42", personal.requireView().findViewById<TextView>(R.id.tv_personal_id).text.toString())
        assertTrue(api.server.requests.any { it.path.endsWith("/account/user_info") })
    }

    @Test
    fun aLoggedOutUserSeesTheLoginPageUntilTheTokenArrives() {
        val page = api.open(PersonalManageFragment())
        val loggedOut = page.childFragmentManager.findFragmentByTag("personal_unlogin")!!
        assertTrue(loggedOut.isVisible)
        assertTrue(loggedOut.requireView().findViewById<TextView>(R.id.btnNotLogin).hasOnClickListeners())
        // A logged-out page sends no requests.
        assertTrue(api.server.requests.isEmpty())

        api.logIn()
        // The token update is delivered by hand; the page switches children on it.
        page.onTokenUpdated(TokenStatus.LOGIN)

        assertTrue(page.childFragmentManager.findFragmentByTag("personal_login")!!.isVisible)
        assertFalse(loggedOut.isVisible)
    }
}
