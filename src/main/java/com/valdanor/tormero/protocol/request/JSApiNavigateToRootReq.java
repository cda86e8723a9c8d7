package com.valdanor.tormero.protocol.request;

/**
 * The main tab to return to.
 */
public class JSApiNavigateToRootReq {
    /**
     * A primitive int: an omitted type reads as 0, not null.
     */
    public int type;
}
