/*
 * Models a task card info response whose nullable result wraps an optional mission card.
 */
package com.valdanor.tormero.network.protocol.personal

import androidx.annotation.Keep

@Keep
data class TaskCardInfoResp(
    val success: Boolean,
    val errorCode: Int,
    val errorMsg: String?,
    val result: Result?
) {
    data class Result(
        val missionCard: MissionCard?
    )

    /**
     * Only endTime is mutable; cardType is the only field with no default and may be null.
     */
    data class MissionCard(
        val startTime: Long = 0,
        var endTime: Long = 0,
        val raiseMarketFee: Int = 0,
        val cardType: Int?,
        val orderCount: Int = 0,
        val raiseMarketFeeRate: Int = 0,
        val missionClosed: Boolean = false
    ) {
    }
}
