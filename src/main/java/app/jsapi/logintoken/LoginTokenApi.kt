/*
 * Returns the stored login token and a numeric uid to JS, both read from the default KvStore. The
 * token is copied as stored under its key, with an empty string as the default. The uid is parsed
 * from the stored mall id string.
 */
package app.jsapi.logintoken

import android.text.TextUtils
import app.common.KvStore
import app.jsapi.bridge.BaseJsApi
import app.jsapi.bridge.JsApiCallback
import app.jsapi.bridge.JsEnvironment
import com.valdanor.tormero.jsapi_processor.JsApi
import com.valdanor.tormero.protocol.request.JSApiLoginTokenReq
import com.valdanor.tormero.protocol.response.JSApiLoginTokenResp

/**
 * jsapi: loginToken
 */
@JsApi("loginToken")
class LoginTokenApi : BaseJsApi<JSApiLoginTokenReq>() {

    override fun invoke(env: JsEnvironment, req: JSApiLoginTokenReq?, callback: JsApiCallback) {
        req as JSApiLoginTokenReq?

        val resp = JSApiLoginTokenResp()

        val kvStore = KvStore.getDefault()

        resp.token = kvStore.getString("KV_DDJB_PASS_ID", "")

        val mallId = kvStore.getString("KV_MALL_ID", "") ?: ""
        // uid stays 0 when the mall id is missing, empty or not a valid Long. For example, "12a"
        // fails toLong and keeps 0, while "1024" yields 1024.
        var uid: Long = 0
        if (!TextUtils.isEmpty(mallId)) {
            try {
                uid = mallId.toLong()
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }

        }
        resp.uid = uid
        // The call reports success in every case, even with an empty token and a uid of 0.
        callback.onCallback(resp, true)
    }

}
