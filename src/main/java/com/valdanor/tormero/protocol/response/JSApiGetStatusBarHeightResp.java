package com.valdanor.tormero.protocol.response;

/**
 * Height of the status bar in pixels.
 */
public class JSApiGetStatusBarHeightResp {
    /**
     * A primitive int: 0 when the height is never set.
     */
    public int statusBarHeight;
}
