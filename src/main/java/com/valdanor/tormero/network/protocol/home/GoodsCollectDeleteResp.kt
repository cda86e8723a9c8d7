/*
 * Reply to a collection delete; the result is a plain boolean and the error code is a Long.
 */
package com.valdanor.tormero.network.protocol.home

data class GoodsCollectDeleteResp(
    val success: Boolean, // true
    val errorCode: Long, // 0
    val errorMsg: String?, // success
    val result: Boolean // true
)
