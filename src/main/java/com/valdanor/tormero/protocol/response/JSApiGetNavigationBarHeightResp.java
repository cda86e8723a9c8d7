package com.valdanor.tormero.protocol.response;

/**
 * Height of the navigation bar in pixels.
 */
public class JSApiGetNavigationBarHeightResp {
    /**
     * A primitive int: 0 when the height is never set.
     */
    public int navigationBarHeight;
}
