package com.valdanor.tormero.protocol.request.base;

/**
 * Empty body: the call takes no parameters.
 */
public class JSApiEmptyReq {
}
