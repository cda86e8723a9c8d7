package com.media.tronplayer;

import android.graphics.Rect;

/**
 * Structure for text information in a timed text track.
 */

public final class TronTimedText {
    /**
     * Both fields are stored as given; null bounds or null text pass through to the getters
     * unchanged.
     */
    private Rect mTextBounds = null;
    private String mTextChars = null;

    /**
     * @param bounds bounding rectangle for the timed text
     * @param text the character string of a timed text
     */
    public TronTimedText(Rect bounds, String text) {
        // The rectangle is kept by reference, so later changes by the caller show through
        // getBounds().
        mTextBounds = bounds;
        mTextChars = text;
    }

    /**
     * @return the bounding rectangle for the timed text.
     */
    public Rect getBounds() {
        return mTextBounds;
    }

    /**
     * @return the character string of the timed text.
     */
    public String getText() {
        return mTextChars;
    }
}
