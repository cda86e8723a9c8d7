package com.valdanor.tormero.network.protocol.home

/**
 * Answer of the collect-add call; callers read only success and errorMsg.
 */
data class GoodsCollectAddResp(
    val success: Boolean,
    val errorCode: Int,
    val errorMsg: String?
)
