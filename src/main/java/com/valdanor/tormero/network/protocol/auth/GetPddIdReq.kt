/*
 * Two nullable mutable fields; toString wraps each in single quotes, even null.
 */
package com.valdanor.tormero.network.protocol.auth

class GetPddIdReq {

    var encryptInfo: String? = null

    var name: String? = null

    override fun toString(): String {
        return "GetPddIdReq{encryptInfo='$encryptInfo', name='$name'}"
    }

}
