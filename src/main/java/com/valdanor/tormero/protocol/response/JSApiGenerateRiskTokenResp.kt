/*
 * Declares the headers returned for a risk-token request.
 */
package com.valdanor.tormero.protocol.response

import androidx.annotation.Keep

@Keep
data class JSApiGenerateRiskTokenResp(
    val httpHeaders: Map<String, String>?

)
