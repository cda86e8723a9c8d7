/*
 * Handles "syncServerTime" by storing in TimeUtils.bootTimeOffset the difference between the
 * device clock and a server time sent by the page. A missing request or a non-positive time fails
 * with an empty response.
 */
package app.jsapi.time

import com.valdanor.tormero.jsapi_processor.JsApi
import com.valdanor.tormero.protocol.request.JSApiSyncServerTimeReq
import com.valdanor.tormero.protocol.response.base.JSApiEmptyResp
import com.valdanor.pinduoduo.foundation.util.TimeUtils

import app.jsapi.bridge.BaseJsApi
import app.jsapi.bridge.JsApiCallback
import app.jsapi.bridge.JsEnvironment

@JsApi("syncServerTime")
class SyncServerTimeApi : BaseJsApi<JSApiSyncServerTimeReq>() {

    override fun invoke(jsApiContext: JsEnvironment, req: JSApiSyncServerTimeReq?, callback: JsApiCallback) {
        if (req == null || req.serverTime <= 0) {
            callback.onCallback(
                JSApiEmptyResp(), false
            )
            return
        }
        val serverTime: Long = TimeUtils.toMillis(req.serverTime)
        // The offset is positive when the device clock is ahead. For example, a local time of
        // 1000500 ms and a server time of 1000000 ms give 500.
        TimeUtils.bootTimeOffset = System.currentTimeMillis() - serverTime
        callback.onCallback(
            JSApiEmptyResp(), true
        )
    }
}
