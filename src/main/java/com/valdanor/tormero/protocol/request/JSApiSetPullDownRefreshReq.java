package com.valdanor.tormero.protocol.request;

/**
 * Whether the page may be pulled down to refresh.
 */
public class JSApiSetPullDownRefreshReq {
    /**
     * A primitive boolean: an omitted value reads as false, not null.
     */
    public boolean enabled;
}
