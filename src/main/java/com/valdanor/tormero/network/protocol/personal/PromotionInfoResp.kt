package com.valdanor.tormero.network.protocol.personal

/**
 * 查询促销信息 响应数据
 */
class PromotionInfoResp(
    val success: Boolean,
    val errorCode: Int,
    val errorMsg: String?,
    val result: Result?
) {

    /**
     * 响应内容
     */
    data class Result(
        /**
         * 促销积分
         */
        val promotionScore: Int,
        /**
         * 是否为降级账号
         */
        val isDegraded: Boolean,
        /**
         * 降级原因
         */
        val degradedType: Int
    )
}
