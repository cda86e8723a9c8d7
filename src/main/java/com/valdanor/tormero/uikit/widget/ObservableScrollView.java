/*
 * A NestedScrollView that reports every scroll offset change to one optional listener, passing
 * itself with the new and previous x and y offsets.
 */
package com.valdanor.tormero.uikit.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

public class ObservableScrollView extends NestedScrollView {
    
    /**
     * Holds at most one listener; setting another replaces it, and null turns reporting off.
     */
    public ScrollViewListener scrollViewListener = null;
    
    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The listener runs only after the base class has handled the change.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
    
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }
    
    public interface ScrollViewListener {
        void onScrollChanged(ObservableScrollView scrollView,
                              int x, int y, int oldx, int oldy);
        
    }
}
