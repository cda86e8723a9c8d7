package com.valdanor.tormero.protocol.response;

/**
 * Whether the asked package is installed.
 */
public class JSApiIsInstalledResp {
    /**
     * False until set, so an unanswered check reads as not installed.
     */
    public boolean installed;
}
