/*
 * Holds optional article text and media fields; only clickPvNum is non-null.
 */
package com.valdanor.tormero.college.entity

import androidx.annotation.Keep

@Keep
data class CollegeArticleExt(
    val desc: String?,
    val link: String?,
    val cover: String?,
    val video: String?,
    val clickPvNum: Int
)
