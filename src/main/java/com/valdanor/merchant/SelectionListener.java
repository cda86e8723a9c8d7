/*
 * Callbacks that ImageSelectManager sends its observers when loading state, the current Uri or the
 * selected items change.
 */
package com.valdanor.merchant;

import android.net.Uri;

import com.valdanor.merchant.video.model.MediaItem;

public interface SelectionListener {
    void onLoadingStateChanged(boolean isLoading);
    void onCurrentUriChanged(Uri contentUri);
    void onItemAdded(MediaItem selected);
    void onItemUpdated(MediaItem selected);
}
