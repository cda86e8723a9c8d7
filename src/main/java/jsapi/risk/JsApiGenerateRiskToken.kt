package jsapi.risk

import androidx.fragment.app.Fragment
import com.valdanor.core.log.Logger
import com.valdanor.tormero.jsapi_processor.JsApi
import com.valdanor.tormero.protocol.request.JSApiGenerateRiskTokenReq
import com.valdanor.tormero.protocol.response.JSApiGenerateRiskTokenResp
import com.valdanor.pinduoduo.secure.SE
import com.valdanor.pinduoduo.secure.SecureNative
import com.valdanor.pinduoduo.appcore.app.AppInfo
import com.valdanor.pinduoduo.support.SecureLogger
import app.common.KvStore
import app.jsapi.bridge.BaseJsApi
import app.jsapi.bridge.JsApiCallback
import app.jsapi.bridge.JsEnvironment
import java.nio.charset.Charset
import java.nio.charset.UnsupportedCharsetException
import java.util.LinkedHashMap

@JsApi("generateRiskToken")
class JsApiGenerateRiskToken : BaseJsApi<JSApiGenerateRiskTokenReq>() {

    override fun invoke(
        jsApiContext: JsEnvironment,
        request: JSApiGenerateRiskTokenReq?,
        callback: JsApiCallback
    ) {
        val riskTokenRequest = request as JSApiGenerateRiskTokenReq?
        if (riskTokenRequest == null) {
            callback.onCallback(null, false)
            return
        }
        val url = riskTokenRequest.requestPath
        val queryText = riskTokenRequest.queryString
        val bodyText = riskTokenRequest.httpBody
        val isFormData = riskTokenRequest.isFormBody
        val info = LinkedHashMap<String, String>()

        try {
            val passId = KvStore.sDefault.getString("KV_DDJB_PASS_ID", "")
            val version = AppInfo.getVersionName()
            val time = System.currentTimeMillis().toString()
            if (!SecureNative.initialized) {
                SecureLogger.instance.w("SecureNative", "as failed, not init platform")
            } else {
                val queryBytes = try {
                    queryText?.toByteArray(Charset.forName("UTF-8"))
                } catch (e: UnsupportedCharsetException) {
                    queryText?.toByteArray(Charset.defaultCharset())
                }
                val bodyBytes = try {
                    bodyText?.toByteArray(Charset.forName("UTF-8"))
                } catch (e: UnsupportedCharsetException) {
                    bodyText?.toByteArray(Charset.defaultCharset())
                }
                SE.`as`(
                    passId,
                    version,
                    time,
                    url,
                    queryBytes,
                    bodyBytes,
                    isFormData,
                    info
                )
            }
        } catch (tr: Throwable) {
            Logger.e(TAG, tr)
        }
        if (info.isEmpty()) {
            callback.onCallback(null, false)
            return
        }
        info["passid"] = KvStore.sDefault.getString("KV_DDJB_PASS_ID", "") ?: ""
        callback.onCallback(JSApiGenerateRiskTokenResp(info), true)
    }

    companion object {
        private const val TAG = "JSApiGenerateRiskToken"
    }
}
