package com.valdanor.tormero.protocol.request;

/**
 * Has no members, so nothing is read from this request.
 */
public class JSApiLoginReq {
    // 传参为空的Request
}
