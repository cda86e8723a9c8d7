package com.valdanor.tormero.college.entity

import androidx.annotation.Keep

/**
 * 学院文章列表接口数据
 */
@Keep
data class CollegeArticleResult(
    val catalogs: List<CollegeArticleData>?
)
