package jsapi.clipboard

import android.content.ClipboardManager
import android.content.Context

import androidx.fragment.app.Fragment

import app.jsapi.bridge.JsApiHandlerCallback
import app.jsapi.bridge.JsApiHandler
import app.jsapi.bridge.JsEnvironment

import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi

import org.json.JSONObject

class JsApiReadClipboard : JsApiHandler() {

    override fun handle(
        context: JsEnvironment,
        request: JSONObject,
        callback: JsApiHandlerCallback
    ) {
        val jsApiBaseFragment = context.fragment
        val clipboardManager = jsApiBaseFragment.context?.let {
            SensitiveApi.getSystemService(
                it,
                Context.CLIPBOARD_SERVICE
            ) as ClipboardManager?
        }
        val clipData = clipboardManager?.let { SensitiveApi.getPrimaryClip(it) }
        if (clipData != null) {
            if (clipData.itemCount > 0) {
                val item = clipData.getItemAt(0)
                val text = item.text
                val response = JSONObject()
                response.put("text", text)
                callback.sendResponse(true, response)
            } else {
                val response = JSONObject()
                response.put("text", "")
                callback.sendResponse(true, response)
            }
        } else {
            callback.sendResponse(false, null)
        }
    }
}
