/*
 * Holds a rights-info query response: a success flag, an error code with an optional message, and
 * an optional Result whose only logic, getRealLevel, shifts the raw level down by 100.
 */
package com.valdanor.tormero.network.protocol.personal

data class QueryPersonalRightsInfoResp(
    val success: Boolean,
    val errorCode: Int,
    val errorMsg: String?,
    val result: Result?
) {
    /**
     * All Long and Int fields are non-null, while hasUpgrade, isDegraded and every String field
     * may be null.
     */
    data class Result(
        val userGmv: Long,
        val level: Int,
        val judgeStartTime: Long,
        val judgeEndTime: Long,
        val judgeGmv: Long,
        val startTime: Long,
        val endTime: Long,
        val levelStartTime: Long,
        val levelEndTime: Long,
        val hasUpgrade: Boolean?,
        val upgradeTime: Long,
        val levelAutoRefresh: Boolean,
        val points: Int,
        val isPointsUpgrade: Boolean,
        val hasUpgradeByGMV: Boolean,
        val hasBuffer: Boolean,
        val dailySettleResult: Int,
        val dailySettleMessage: String?,
        val dailyEffectDate: Long,
        val appReturnStatus: Int,
        val appReturnMessage: String?,
        val pidCreateApplyStatus: Int,
        val levelText: String?,
        val initialText: String?,
        val isDegraded: Boolean?
    ) {

        // Level counted from a base of 100, never below 0.
        fun getRealLevel(): Int {
            val target = level - 100
            // For example, level 103 gives 3, while level 95 gives -5 and is clamped to 0.
            return if (target < 0) 0 else target
        }
    }

}
