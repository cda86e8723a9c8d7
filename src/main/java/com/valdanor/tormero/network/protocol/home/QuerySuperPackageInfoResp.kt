package com.valdanor.tormero.network.protocol.home

/**
 * Answer of the super red packet query.
 */
data class QuerySuperPackageInfoResp(
    val success: Boolean,
    val errorCode: Int,
    val errorMsg: String?
)
