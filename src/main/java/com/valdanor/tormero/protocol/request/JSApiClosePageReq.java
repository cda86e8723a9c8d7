/*
 * Holds no fields or methods; it only names this call's request type.
 */
package com.valdanor.tormero.protocol.request;

public class JSApiClosePageReq {
    // 无可用参数，使用默认
}
