/*
 * Copies text from the page onto the system clipboard, which is obtained through SensitiveApi
 * rather than directly from the activity. The write happens only when SensitiveApi's guard allows
 * it; otherwise a stack trace is logged instead. A missing activity reports failure with a false
 * result.
 */
package jsapi.savealbum

import android.content.ClipData
import android.content.ClipboardManager
import android.util.Log
import app.jsapi.bridge.BaseJsApi
import app.jsapi.bridge.JsApiCallback
import app.jsapi.bridge.JsEnvironment
import com.valdanor.core.log.Logger
import com.valdanor.tormero.jsapi_processor.JsApi
import com.valdanor.tormero.protocol.request.JSApiSetClipBoardTextReq
import com.valdanor.tormero.protocol.response.JSApiSetClipboardTextResp
import com.valdanor.tormero.ui_controller.fragment.BasePageFragment
import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi

@JsApi("setClipboardText")
class SetClipboardTextApi : BaseJsApi<JSApiSetClipBoardTextReq>() {
    override fun invoke(jsApiContext: JsEnvironment, input: JSApiSetClipBoardTextReq?, callback: JsApiCallback) {
        val input: JSApiSetClipBoardTextReq? = input as JSApiSetClipBoardTextReq?
        val resp = JSApiSetClipboardTextResp()
        val fragment = jsApiContext.runtimeEnv as BasePageFragment
        val activity = fragment.activity
        if (activity != null) {
            val clipboard = SensitiveApi.getSystemService(activity, "clipboard") as ClipboardManager?
            val textCd: ClipData = ClipData.newPlainText("Label", input?.text)
            if (clipboard != null) {
                if (SensitiveApi.guard.isAllowed()) {
                    clipboard.setPrimaryClip(textCd)
                } else {
                    SensitiveApi.logStackTrace(Log.getStackTraceString(Throwable()))
                }
            }
            // The result only says whether a clipboard manager was found, so it is true even when
            // the guard blocked the write.
            resp.setResult(clipboard != null)
            callback.onCallback(resp, true)
        } else {
            Logger.i("JSSetClipboardText", "activity is null")
            resp.setResult(false)
            // Unlike the branch above, this one reports the call itself as failed, not just a
            // false result.
            callback.onCallback(resp, false)
        }
    }
}
