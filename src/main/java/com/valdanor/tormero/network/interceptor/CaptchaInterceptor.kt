/*
 * Inspects successful responses for an error code. When the code is 54001 and a verification token
 * is present, it blocks until an auth result arrives, then retries the request once if auth
 * succeeded. Any other code is passed to riskCaptchaListener as an ordinary error. The body is
 * buffered in memory so it can be parsed and still handed downstream.
 */
package com.valdanor.tormero.network.interceptor

import android.text.TextUtils
import android.util.Log
import app.common.BooleanCallbacks
import app.user.status.AuthContinuationConsumer
import app.user.status.UserStatusCallbacks
import com.valdanor.core.log.Logger
import java.net.HttpURLConnection
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONObject
import kotlin.coroutines.suspendCoroutine

class CaptchaInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        var response: Response = chain.proceed(request)
        try {
            // Only HTTP 200 responses that declare a content type are inspected; all others pass
            // through untouched.
            if (response.code() == HttpURLConnection.HTTP_OK && response.body()?.contentType() != null) {
                // Reading the body consumes it, so the response is rebuilt from the read bytes
                // before parsing.
                val contentType = response.body()?.contentType()
                val bytes = response.body()?.bytes() ?: ByteArray(0)
                response = response.newBuilder().body(ResponseBody.create(contentType, bytes)).build()
                val result = String(bytes, contentType?.charset(Charsets.UTF_8) ?: Charsets.UTF_8)
                // A body that is not a JSON object throws here. The catch logs it and returns the
                // response rebuilt above, whose body is still readable.
                val root = JSONObject(result)
                // error_code takes precedence over errorCode. A result of -1 means neither key was
                // found, and that -1 still reaches onNormalError below.
                var code = root.optInt("error_code", -1)
                if (code == -1) {
                    code = root.optInt("errorCode", -1)
                }
                var shouldRestore = true
                if (code == 54001) {
                    val rspResult = root.optJSONObject("result")
                    val token = if (rspResult != null) {
                        rspResult.optString("VerifyAuthToken")
                    } else {
                        ""
                    }
                    if (!TextUtils.isEmpty(token)) {
                        Logger.w("CaptchaInterceptor", "start intercept |${request.url()}")
                        // After notifying the listener, runBlocking holds this OkHttp thread until
                        // a continuation registered in BooleanCallbacks is resumed with the auth
                        // result.
                        val authSuccess = runBlocking {
                            UserStatusCallbacks.riskCaptchaListener?.onAuth(token)
                            suspendCoroutine<Boolean> {
                                val continuation = AuthContinuationConsumer<Boolean>(it)
                                // The contains check keeps an equal consumer from being registered
                                // twice.
                                if (!BooleanCallbacks.callbacks.contains(continuation)) {
                                    BooleanCallbacks.callbacks.add(continuation)
                                }
                            }
                        }
                        // On success the same request goes down the chain again, and its response
                        // is returned without a body rebuild. On failure the original response is
                        // kept.
                        if (authSuccess) {
                            response = chain.proceed(request)
                            shouldRestore = false
                        }
                    } else {
                        Logger.w("CaptchaInterceptor", "token invalid")
                    }
                } else {
                    UserStatusCallbacks.riskCaptchaListener?.onNormalError(code)
                }
                if (shouldRestore) {
                    val resultBody = ResponseBody.create(response.body()?.contentType(), result)
                    response = response.newBuilder().body(resultBody).build()
                }
            }
        } catch (e: Exception) {
            Logger.e("CaptchaInterceptor", Log.getStackTraceString(e))
        }

        return response
    }
}
