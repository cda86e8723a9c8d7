package com.valdanor.tormero.protocol.request;

/**
 * Which message box to mark as read.
 */
public class JSApiMessageMarkReq {
    /**
     * Null unless set; nothing here checks that it names a real box.
     */
    public String identifier;
}
