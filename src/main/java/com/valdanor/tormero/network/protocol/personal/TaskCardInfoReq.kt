/*
 * Carries the page number sent in a task card info request.
 */
package com.valdanor.tormero.network.protocol.personal

data class TaskCardInfoReq(
    val page: Int
)
