package com.valdanor.tormero.protocol.response;

/**
 * The login token and user id of the current user.
 */
public class JSApiLoginTokenResp {
    /**
     * token stays null and uid stays 0 until filled in.
     */
    public String token;
    public long uid;
}
