/*
 * Wraps one response's success flag, error details and optional result.
 */
package com.valdanor.tormero.college.entity

import androidx.annotation.Keep

@Keep
data class CollegeArticleListApi(
    val success: Boolean,
    val errorCode: Int,
    val errorMsg: String?,
    val result: CollegeArticleResult?
)
