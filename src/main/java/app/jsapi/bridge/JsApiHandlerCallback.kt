/*
 * Sends one JS API result back into the page by building a JSON envelope and evaluating it in the
 * bridge's WebView.
 */
package app.jsapi.bridge

import com.valdanor.core.log.Logger
import org.json.JSONException
import org.json.JSONObject

class JsApiHandlerCallback(
    val jsApiContext: JsEnvironment,
    val identifier: Long,
    val apiName: String
) {

    @Throws(JSONException::class)
    fun sendResponse(success: Boolean, response: JSONObject?) {
        // Without a bridge there is no WebView to answer through, so the response is dropped after
        // logging.
        if (jsApiContext.bridge == null) {
            Logger.e("JSApiCallback", "onCallback context error")
            return
        }

        Logger.i(
            "JSApiCallback", "evaluateJS success=%s,name=%s,respJson=%s",
            success, apiName, response
        )

        val res = JSONObject()
        res.put("success", success)
        res.put("name", apiName)
        res.put("identifier", identifier)

        if (response != null) {
            res.put("response", response)
        }

        // The && guard makes the script a no-op when the page has not defined
        // window.onJsApiResponse.
        val jsMethod = String.format("window.onJsApiResponse && window.onJsApiResponse(%s);", res.toString())
        jsApiContext.bridge?.webView?.evaluateJavascript(jsMethod)
    }


}
