/*
 * All five fields default to null, giving a no-argument constructor; callers fill any subset.
 */
package com.valdanor.tormero.network.protocol.auth

data class LoginReq(
    var mobile: String? = null,
    var messageCode: String? = null,
    var pddId: String? = null, //pdd登陆时的pddId
    var antiContent: String? = null, //pdd验证
    var verifyAuthToken: String? = null //pdd验证
)
