package com.valdanor.tormero.protocol.request;

/**
 * The address that opens the other application.
 */
public class JSApiLaunchApplicationReq {
    /**
     * Null unless set; nothing here checks the url's form.
     */
    public String url;
}
