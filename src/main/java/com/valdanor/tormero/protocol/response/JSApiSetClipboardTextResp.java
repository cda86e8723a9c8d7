package com.valdanor.tormero.protocol.response;

/**
 * Whether the text reached the clipboard.
 */
public class JSApiSetClipboardTextResp {
    /**
     * Starts false, so an answer that is never set reads as not copied.
     */
    private boolean result;

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
