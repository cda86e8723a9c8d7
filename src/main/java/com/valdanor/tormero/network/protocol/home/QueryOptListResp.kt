/*
 * Holds a response envelope whose result is a nullable tree of options, each option able to hold
 * child options.
 */
package com.valdanor.tormero.network.protocol.home

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

data class QueryOptListResp(
    val success: Boolean,
    val errorCode: Int,
    val errorMsg: String?,
    val result: List<Opt>?
) {
    /**
     * The generated Parcelable lets an option, with its children, travel in a Bundle or Intent.
     */
    @Parcelize
    data class Opt(
        val optId: Int,
        val optName: String?,
        val priority: Int,
        var childOpts: List<Opt>?
    ) : Parcelable
}
