package app.token.store

import app.common.KvStore
import com.valdanor.pinduoduo.push.base.ChannelType
import com.valdanor.pinduoduo.push.dispatch.ChannelTokenStore

/**
 * 功能：
 * 1. 封装 token 获取逻辑
 * 2. 先从 pushSDK 获取 token
 * 3. 如果 pushSDK 没有 token，则从 KvStore 获取
 */
object TokenStore {
    /**
     * 获取token
     * @param channelType 推送通道类型
     */
    @JvmStatic
    fun getToken(channelType: ChannelType): String {
        // The push SDK token wins; the stored copy is only read when the SDK returns a blank
        // string.
        var pushToken: String = ChannelTokenStore.getToken(channelType)
        if (pushToken.isBlank()) {
            // A missing key or null read yields an empty string, so callers never receive null.
            pushToken = KvStore.sDefault
                .getString("token_" + channelType.strName, "") ?: ""
        }
        return pushToken
    }
}
