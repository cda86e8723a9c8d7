package com.valdanor.tormero.protocol.request;

/**
 * The text to put on the clipboard.
 */
public class JSApiSetClipBoardTextReq {
    /**
     * A String field: an omitted text reads as null.
     */
    public String text;
}
