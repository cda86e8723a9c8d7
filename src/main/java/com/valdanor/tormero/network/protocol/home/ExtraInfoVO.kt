/*
 * Pairs a nullable list id with a nullable search id.
 */
package com.valdanor.tormero.network.protocol.home

data class ExtraInfoVO(
    val listId: String?,
    val searchId: String?,
)
