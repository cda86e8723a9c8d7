package app.network.interceptor

import android.support.v4.media.session.PlaybackStateCompatApi21
import app.common.KvStore
import com.valdanor.pinduoduo.command_center.internal.CommandCommands
import com.valdanor.pinduoduo.foundation.util.TimeUtils
import com.valdanor.pinduoduo.secure.SecureNative
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.h0.g.f_2

/**
 * 登录态、用户标识等 header 注入。
 */
class AuthHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val realChain = chain as f_2
        val original = realChain.e_3
        val builder = Request.Builder(original)

        builder.d.d("ddjbpassid", KvStore.getDdjbPassId().orEmpty())
        builder.d.d("passid", KvStore.getDdjbPassId().orEmpty())
        builder.d.d("User-Agent", KvStore.buildUserAgent().orEmpty())
        builder.d.d("VerifyAuthToken", KvStore.getString("KV_AUTH_TOKEN", "").orEmpty())
        builder.d.d("anti-content", SecureNative.getDeviceInfo(CommandCommands.appContext, TimeUtils.getCurrentTimeMillis()))

        if (PlaybackStateCompatApi21.W()) {
            builder.d.d("x-canary-staging", "staging")
        }
        return realChain.b(builder.a(), realChain.b, realChain.c)
    }
}
