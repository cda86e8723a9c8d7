/*
 * Handles MessageMark from JS, where only the identifier "station" is recognized. For it, a
 * MessageUnreadCountEvent with count 0 and the message tab's value is posted on EventBus and the
 * reply is true.
 */
package app.jsapi.message

import app.event.MessageUnreadCountEvent
import app.jsapi.bridge.BaseJsApi
import app.jsapi.bridge.JsApiCallback
import app.jsapi.bridge.JsEnvironment
import com.valdanor.tormero.base.vo.TabTag
import com.valdanor.tormero.jsapi_processor.JsApi
import com.valdanor.tormero.protocol.request.JSApiMessageMarkReq
import com.valdanor.tormero.protocol.response.JSApiMessageMarkResp
import org.greenrobot.eventbus.EventBus

/**
 * jsapi: MessageMark
 */
@JsApi("MessageMark")
class MessageMarkApi : BaseJsApi<JSApiMessageMarkReq>() {

    override fun invoke(env: JsEnvironment, req: JSApiMessageMarkReq?, callback: JsApiCallback) {
        req as JSApiMessageMarkReq?
        val resp = JSApiMessageMarkResp()
        // A null request or any other identifier, such as "system", falls through to a false reply
        // with nothing posted.
        if (req?.identifier == "station") {
            EventBus.getDefault().post(
                    MessageUnreadCountEvent(0, TabTag.MESSAGE.value, true)
            )
            callback.onCallback(resp, true)
            return
        }
        callback.onCallback(resp, false)
    }

}
