/*
 * Response envelope for user info: a success flag, error fields and an optional result with
 * avatars, an amount, a status and toast text.
 */
package com.valdanor.tormero.home.ui.subsidy.entity

import androidx.annotation.Keep

@Keep
class SubsidyUserInfo(
    val success: Boolean,
    val errorCode: Int,
    val errorMsg: String?,
    val result: Result?,
) {

    @Keep
    data class Result(
        val avatars: List<String>?,
        val userAmount: Long,
        val userStatus: Int,
        val toast: String?,
        val maxGiftPackSubsidy: Int = 0,
    )

    /**
     * Plain integer constants; nothing in this class maps userStatus to them.
     */
    companion object {
        const val PRIVILEGED = 1
        const val NO_PRIVILEGED = 2
    }
}
