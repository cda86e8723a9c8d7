/*
 * One article node; child nests further nodes, so the data forms a tree.
 */
package com.valdanor.tormero.college.entity

import androidx.annotation.Keep

@Keep
data class CollegeArticleData(
    val id: Int,
    val isCatalog: Boolean?,
    val isRecycle: Boolean?,
    val title: String?,
    val child: List<CollegeArticleData>?,
    val ext: CollegeArticleExt?
)
