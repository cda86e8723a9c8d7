package com.valdanor.tormero.network.protocol.personal

/**
 * 查询年费佣金提高券信息响应数据
 */
data class CommissionCardInfoResp(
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
         * 提高券使用状态
         */
        val status: Int,
        /**
         * 到期时间
         */
        val endTime: Long,
        /**
         * 佣金提高比例
         */
        val increaseRate: Int,
        /**
         * 提高后的年费市场价
         */
        val increaseMarketFee: Int
    )
}
