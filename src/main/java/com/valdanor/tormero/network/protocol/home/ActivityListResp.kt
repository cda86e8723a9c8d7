/*
 * Carries an activity list reply with a success flag, error code and message, and a result holding
 * tag entries.
 */
package com.valdanor.tormero.network.protocol.home

data class ActivityListResp(
    val success: Boolean, // true
    val errorCode: Int, // 0
    val errorMsg: String?, // success
    val result: Result?
) {
    data class Result(
        val list: List<Tag?>?
    ) {
        /**
         * Every field and list element here is nullable, so callers must null-check each one.
         */
        data class Tag(
            val tagIds: List<Int?>?,  //活动ID
            val filterName: String?, // 阶梯分
            val filterImg: String? //图片地址
        )
    }
}
