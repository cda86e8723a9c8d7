/*
 * Models the reply to a personal user info query: success flag, error code and message, and a
 * nullable result with account, identity, audit, role and level data, whose real levels are
 * computed on each read from the stored ones.
 */
package com.valdanor.tormero.network.protocol.personal

data class QueryPersonalUserInfoResp(
    val success: Boolean,
    val errorCode: Int,
    val errorMsg: String?,
    val result: Result?
) {
    data class Result(
        val mallId: Long,
        val duoId: Long,
        val uid: Long,
        val mobile: String?,
        val idCardNo: String?,
        val idCardName: String?,
        val merchantType: Int,
        val companyName: String?,
        val isOrderPush: Boolean,
        val auditStatus: Int,
        val auditInfo: String?,
        val clientId: String?,
        val roles: List<Int>?,
        val tjRole: Int,
        val roleInfoVo: RoleInfoVo?,
        val level: Int,
        val nextLevel: Int,
        val nickname: String?
    ) {
        // Stored levels are offset by 100; the real level never drops below zero.
        val realLevel: Int get() = (level - 100).coerceAtLeast(0)
        /**
         * Same rule as realLevel: nextLevel 105 gives 5, and 90 gives 0.
         */
        val realNextLevel: Int get() = (nextLevel - 100).coerceAtLeast(0)

        data class RoleInfoVo(
            val invitationCode: String?,
            val tjRole: Int,
            val isDeleted: Int
        )
    }
}
