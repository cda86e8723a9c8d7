package com.valdanor.tormero.network.service.impl

import app.common.KvStore
import app.network.config.ServedApi
import com.google.gson.JsonParser
import com.valdanor.tormero.network.protocol.auth.GetVerifyCodeReq
import com.valdanor.tormero.network.protocol.auth.PasswordLoginReq
import com.valdanor.tormero.network.vo.Status
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthServiceImplTest {

    /**
     * Replies go out in order, one per request; a request with none left makes removeFirst throw.
     */
    private val replies = ArrayDeque<String>()

    @get:Rule
    val api = ServedApi("auth_service_test") { replies.removeFirst() }
    private val server get() = api.server

    @Test
    fun aLoginKeepsItsTokenAndRequestsGoOutAsJsonWithTheAppsHeaders() {
        // mallId 7 is stored as the string "7", and the access token becomes the pass id.
        replies.add("""{"success":true,"errorCode":0,"result":{"accessToken":"tok-9","mallId":7,"duoId":8,"authenticationPopup":0,"popupText":""}}""")
        replies.add("""{"success":true,"errorCode":0,"result":true}""")
        val service = AuthServiceImpl()

        val login = runBlocking { service.loginByPassword(PasswordLoginReq("13800000000", "secret", "anti", "pdd-1")) }
        val code = runBlocking {
            service.getVerifyCode(GetVerifyCodeReq("13800000000", "", 1L, "2.46", "anti", GetVerifyCodeReq.ROUTER_LOGIN, "pdd-1"))
        }

        assertEquals(Status.SUCCESS, login.status)
        assertEquals("tok-9", KvStore.getDdjbPassId())
        assertEquals("7", KvStore.sDefault.getString("KV_MALL_ID", ""))
        assertEquals(Status.SUCCESS, code.status)
        assertEquals(true, code.data!!.isResult())
        // The requests in the order the calls were made: login first, then the code.
        val (loginRequest, codeRequest) = server.requests
        assertEquals("/network_h5/weak_auth/account/login_pwd", loginRequest.path)
        // The password goes out as the safePassword field of the JSON body.
        assertEquals("secret", JsonParser().parse(loginRequest.text()).asJsonObject["safePassword"].asString)
        assertEquals("/network_h5/weak_auth/account/createMessageCodeV2", codeRequest.path)
        assertTrue(codeRequest.contentType.startsWith("application/json"))
        // The user agent the app builds is sent, trimmed.
        assertEquals(KvStore.buildUserAgent()!!.trim(), codeRequest.userAgent)
        // the build number and channel that the manifest stamps, read at the Application's start
        assertTrue(codeRequest.userAgent.endsWith("ddjb_new_android_build/1 ddjb_new_android_channel/official"))
        assertEquals("13800000000", JsonParser().parse(codeRequest.text()).asJsonObject["mobile"].asString)
    }

    @Test
    fun aLoginWithoutATokenFailsAndForgetsTheOldOne() {
        // A token left from an earlier login, which a failed login must clear.
        KvStore.setDdjbPassId("old")
        replies.add("""{"success":false,"errorCode":40001,"errorMsg":"wrong password","result":null}""")

        val login = runBlocking { AuthServiceImpl().loginByPassword(PasswordLoginReq("13800000000", "bad", "anti", "pdd-1")) }

        assertEquals(Status.ERROR, login.status)
        // The code and message are the reply's errorCode and errorMsg.
        assertEquals(40001, login.code)
        assertEquals("wrong password", login.message)
        // Cleared to an empty string, not left as "old".
        assertEquals("", KvStore.getDdjbPassId())
    }
}
