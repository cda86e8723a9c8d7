/*
 * Paging parameters for a goods list request: a page number and a page size.
 */
package com.valdanor.tormero.home.ui.subsidy.entity

import androidx.annotation.Keep

@Keep
data class SubsidyGoodsListReq(
    val pageNumber: Int,
    val pageSize: Int,
)
