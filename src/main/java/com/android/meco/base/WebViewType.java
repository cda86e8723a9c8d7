package com.android.meco.base;

/**
 * The engine that backs the WebViews of this process: none chosen yet, the meco core, or the
 * system WebView.
 */
public enum WebViewType {
    /**
     * Reordering these constants changes their ordinal() values and compareTo order.
     */
    NONE,
    MECO,
    SYSTEM
}
