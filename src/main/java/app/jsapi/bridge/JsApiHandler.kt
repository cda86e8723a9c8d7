/*
 * Base for JS API handlers, which receive parsed params and answer through the callback.
 */
package app.jsapi.bridge

import org.json.JSONException
import org.json.JSONObject

abstract class JsApiHandler {
    @Throws(JSONException::class)
    abstract fun handle(
        environment: JsEnvironment, params: JSONObject,
        callback: JsApiHandlerCallback
    )
}
