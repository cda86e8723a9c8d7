/*
 * Request body listing the integer popup types to query.
 */
package com.valdanor.tormero.popup.network.req

import androidx.annotation.Keep

@Keep
data class ExclusivePopupInfoReq(val types: List<Int>)
