/*
 * Gson maps the JSON keys pdd_id and server_time onto these nullable strings; toString reuses
 * those key names as labels.
 */
package com.valdanor.tormero.network.protocol.auth

import com.google.gson.annotations.SerializedName

class GetPddIdResp {

    /**
     * pdd用户id
     */
    @SerializedName("pdd_id") var pddId: String? = null

    @SerializedName("server_time") var serverTime: String? = null

    override fun toString(): String {
        return "GetPddIdResp(pdd_id=$pddId, server_time=$serverTime)"
    }

}
