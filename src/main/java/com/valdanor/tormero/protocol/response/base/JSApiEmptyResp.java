package com.valdanor.tormero.protocol.response.base;

/**
 * Empty body: the call answers with its success flag only.
 */
public class JSApiEmptyResp {
}
