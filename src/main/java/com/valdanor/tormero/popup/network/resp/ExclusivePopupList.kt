/*
 * Response envelope whose nullable result holds a nullable list of integer popup types.
 */
package com.valdanor.tormero.popup.network.resp

import androidx.annotation.Keep

@Keep
data class ExclusivePopupList(
        val success: Boolean,
        val errorCode: Int,
        val errorMsg: String?,
        val result: Result?
) {

    @Keep
    data class Result(
            val type: List<Int>?
    )
}
