/*
 * Carries a popup reply whose result says whether a card was granted, with an integer ratio; all
 * fields are non-null.
 */
package com.valdanor.tormero.network.protocol.home

data class CommissionCardPopupResp(
    val success: Boolean, // true
    val errorCode: Int, // 0
    val errorMsg: String, // success
    val result: Result
) {
    data class Result(
        val getCard: Boolean, // true
        val raseRatio: Int
    )
}
