package app.network.interceptor

import android.net.Uri
import android.text.TextUtils
import app.common.KvStore
import com.valdanor.core.log.Logger
import com.valdanor.pinduoduo.appcore.app.AppInfo
import com.valdanor.pinduoduo.secure.SE
import com.valdanor.pinduoduo.secure.SecureNative
import com.valdanor.pinduoduo.support.SecureLogger
import java.util.LinkedHashMap
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

/**
 * 安全校验 header 注入，调用 com.valdanor.pinduoduo.secure.SE.as。
 */
class SecureTagInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()

        val body = request.body()
        val postBody = if (body != null && request.method().equals("POST", true)) {
            val buffer = Buffer()
            body.writeTo(buffer)
            buffer.readByteArray()
        } else {
            null
        }

        val isForm = body is FormBody
        val ddjbPassId = KvStore.sDefault.getString("KV_DDJB_PASS_ID", "")
        val url = request.url().toString()

        var securedHeaders: LinkedHashMap<String, String>? = null
        if (!TextUtils.isEmpty(url)) {
            securedHeaders = LinkedHashMap()
            try {
                val parsed = Uri.parse(url)
                if (parsed != null) {
                    val packageName = AppInfo.getVersionName()
                    val timeStr = System.currentTimeMillis().toString()
                    val path = parsed.path
                    val queryBytes = parsed.query?.toByteArray(Charsets.UTF_8)

                    if (!SecureNative.initialized) {
                        SecureLogger.delegate.w("SecureNative", "as failed, not init platform")
                    } else {
                        SE.`as`(ddjbPassId, packageName, timeStr, path, queryBytes, postBody, isForm, securedHeaders)
                    }
                } else {
                    Logger.e("SecureTagInterceptor", "uri is null. url:%s", null as Throwable?)
                }
            } catch (t: Throwable) {
                Logger.e("SecureTagInterceptor", t)
            }
        }

        if (securedHeaders != null) {
            for (entry in securedHeaders.entries) {
                val k = entry.key
                val v = entry.value
                Logger.i("SecureTagInterceptor", "addHeader key=$k value=$v ")
                builder.header(k, v)
            }
        }
        return chain.proceed(builder.build())
    }
}
