package com.valdanor.tormero.protocol.request

import androidx.annotation.Keep

/**
 * @description:  生成风控token需求参数
 */
@Keep
data class JSApiGenerateRiskTokenReq(
    val requestHost: String,
    val requestPath: String?,
    val httpBody: String?,
    val queryString: String?,
    val isFormBody: Boolean,

    )
