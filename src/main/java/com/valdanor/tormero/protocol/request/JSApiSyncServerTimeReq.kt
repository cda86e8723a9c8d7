package com.valdanor.tormero.protocol.request

import androidx.annotation.Keep

/**
 * Describe:  webView 同步服务器时钟 请求参数
 */
@Keep
data class JSApiSyncServerTimeReq(
    val serverTime: Long, // 服务器时钟
)
