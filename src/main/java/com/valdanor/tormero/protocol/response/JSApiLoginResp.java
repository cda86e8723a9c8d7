package com.valdanor.tormero.protocol.response;

/**
 * Empty body: the call answers with its success flag only.
 */
public class JSApiLoginResp {
}
