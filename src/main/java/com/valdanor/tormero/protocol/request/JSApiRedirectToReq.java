package com.valdanor.tormero.protocol.request;

/**
 * The page that replaces the current one.
 */
public class JSApiRedirectToReq {
    /**
     * Null unless set; nothing here checks the url's form.
     */
    public String url;
}
