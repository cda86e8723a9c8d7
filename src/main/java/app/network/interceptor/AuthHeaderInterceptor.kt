package app.network.interceptor

import android.support.v4.media.session.PlaybackStateCompatApi21
import app.common.KvStore
import com.valdanor.pinduoduo.command_center.internal.CommandCommands
import com.valdanor.pinduoduo.foundation.util.TimeUtils
import com.valdanor.pinduoduo.secure.SecureNative
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 登录态、用户标识等 header 注入。
 */
class AuthHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val builder = original.newBuilder()

        builder.header("ddjbpassid", KvStore.getDdjbPassId().orEmpty())
        builder.header("passid", KvStore.getDdjbPassId().orEmpty())
        builder.header("User-Agent", KvStore.buildUserAgent().orEmpty())
        builder.header("VerifyAuthToken", KvStore.getString("KV_AUTH_TOKEN", "").orEmpty())
        builder.header("anti-content", SecureNative.getDeviceInfo(CommandCommands.appContext, TimeUtils.getCurrentTimeMillis()))

        if (PlaybackStateCompatApi21.isCanary()) {
            builder.header("x-canary-staging", "staging")
        }
        return chain.proceed(builder.build())
    }
}
