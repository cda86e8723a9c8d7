/*
 * Forwards a page's postEvent call to the default EventBus as a JsApiPostEvent holding the key and
 * the data as JSON text. A blank or missing key fails without posting; otherwise success is
 * reported even if the data did not parse.
 */
package jsapi.postevent

import app.event.JsApiPostEvent
import app.jsapi.bridge.BaseJsApi
import app.jsapi.bridge.JsApiCallback
import app.jsapi.bridge.JsEnvironment
import com.valdanor.core.log.Logger
import com.valdanor.tormero.jsapi_processor.JsApi
import com.valdanor.tormero.protocol.request.JSApiPostEventReq
import com.valdanor.tormero.protocol.response.JSApiPostEventResp
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

@JsApi("postEvent")
class PostEventApi : BaseJsApi<JSApiPostEventReq>() {
    override fun invoke(jsApiContext: JsEnvironment, input: JSApiPostEventReq?, callback: JsApiCallback) {
        val input: JSApiPostEventReq? = input as JSApiPostEventReq?
        val resp = JSApiPostEventResp()
        val key: String = input?.key ?: ""
        // When data is null this yields the text "null", which JSONObject rejects, so the event
        // then carries {}.
        val dataString: String = input?.data.toString()
        if (key.isBlank()) {
            callback.onCallback(resp, false)
        } else {
            var jsonObject = JSONObject()
            try {
                // A parse failure leaves the empty object, so malformed data is sent as {} rather
                // than dropped.
                jsonObject = JSONObject(if (dataString.isBlank()) "{}" else dataString)
            } catch (e: JSONException) {
                Logger.e("JSApiPostEvent", "data parse error: %s", e)
            }
            val data: String = jsonObject.toString()
            val event: JsApiPostEvent = JsApiPostEvent(key, data)
            EventBus.getDefault().post(event)
            callback.onCallback(resp, true)
        }
    }
}
