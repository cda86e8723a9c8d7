package garnolix.webkit.extension;

import android.view.View;

/**
 * Told when the view that shows a page scrolls.
 */
public interface OnScrollChangeListener {
    /**
     * Offsets come in two pairs, the new one first and then the old one.
     */
    void onScrollChange(View view, int left, int top, int oldLeft, int oldTop);
}
