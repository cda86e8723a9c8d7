/*
 * Holds the app-wide image selection in one lazily created instance. That state is the ordered
 * list of selected MediaItems, a map from replaced content Uris to their edited items, the current
 * Uri and a count limit. Methods that change this state then call the matching SelectionListener
 * callback on each observer in android.database.Observable's mObservers list. setItemFile points
 * an item at a cropped file and records its old Uri in the map, so getItemByUri can later find the
 * edited item by the Uri it was first shown with.
 */
package com.valdanor.merchant;

import android.content.Context;
import android.database.Observable;
import android.net.Uri;

import com.valdanor.merchant.video.model.MediaItem;

import app.obtedor.util.PapmUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageSelectManager extends Observable<SelectionListener> {
    public static ImageSelectManager instance;
    /**
     * Stays 0 until assigned, and at 0 isFull reports true even with nothing selected.
     */
    public int maxCount;
    public List<MediaItem> selectedItems = Collections.synchronizedList(new ArrayList<>());
    /**
     * Keys are the Uris items had before setItemFile replaced them, not their current Uris.
     */
    public Map<Uri, MediaItem> itemsByUri = new ConcurrentHashMap<>();
    public Uri currentUri;


    /**
     * The instance is created on the first call; the inner null check stops two threads that both
     * saw null outside the lock from each creating one.
     */
    public static ImageSelectManager getInstance() {
        if (instance == null) {
            synchronized (ImageSelectManager.class) {
                if (instance == null) {
                    instance = new ImageSelectManager();
                }
            }
        }
        return instance;
    }

    public void setItemFile(MediaItem item, File cropFile) {
        // indexOf matches by MediaItem.equals, so an equal item already in the list is the one
        // changed; otherwise the passed item is changed but not added.
        int index = selectedItems.indexOf(item);
        MediaItem selected = index >= 0 ? selectedItems.get(index) : item;
        // The old Uri is read from the passed item first, because selected may be that same object
        // and its contentUri is overwritten next.
        Uri oldUri = item.contentUri;
        selected.contentUri = Uri.fromFile(cropFile);
        selected.orientation = 0;
        selected.size = cropFile.length();
        // selectionIndex 0 marks an item not yet cropped: only then is its original Uri kept as
        // thumbnailUri, and the 1 set below stops later crops from overwriting it.
        if (selected.selectionIndex == 0) {
            selected.thumbnailUri = oldUri;
        }
        selected.selectionIndex = 1;
        itemsByUri.put(oldUri, selected);
        for (SelectionListener observer : mObservers) {
            observer.onItemUpdated(selected);
        }
    }

    public void addItem(MediaItem item) {
        selectedItems.add(item);
        notifyItemAdded(item);
    }

    /**
     * Items whose Uri PapmUtils cannot turn into a path are left out, so the result can be shorter
     * than the selection.
     */
    public ArrayList<String> getSelectedPaths(Context context) {
        ArrayList<String> selectedFilePath = new ArrayList<>();
        for (MediaItem item : selectedItems) {
            String filePathFromUri = PapmUtils.getFilePathFromUri(context, item.contentUri);
            if (filePathFromUri != null) {
                selectedFilePath.add(filePathFromUri);
            }
        }
        return selectedFilePath;
    }

    public ArrayList<Uri> getSelectedUris() {
        ArrayList<Uri> selectPath = new ArrayList<>();
        for (MediaItem item : selectedItems) {
            // Null items are skipped, but an item whose contentUri is null still adds a null
            // entry.
            if (item != null) {
                selectPath.add(item.contentUri);
            }
        }
        return selectPath;
    }

    public MediaItem getItemByUri(Uri uri) {
        return itemsByUri.get(uri);
    }

    public boolean isFull() {
        // The test uses >=, so the selection counts as full once its size reaches maxCount
        // exactly.
        return selectedItems.size() >= maxCount;
    }

    public final void notifyItemAdded(MediaItem item) {
        for (SelectionListener listener : mObservers) {
            listener.onItemAdded(item);
        }
    }

    public void notifyLoadingChanged(boolean loading) {
        for (SelectionListener listener : mObservers) {
            listener.onLoadingStateChanged(loading);
        }
    }

    public void removeItem(MediaItem item) {
        selectedItems.remove(item);
        // The current Uri is cleared when it belonged to the removed item; item and its contentUri
        // must be non-null here.
        if (item.contentUri.equals(currentUri)) {
            currentUri = null;
        }
        notifyItemAdded(item);
    }


    public void setCurrentUri(Uri uri) {
        currentUri = uri;
        for (SelectionListener listener : mObservers) {
            listener.onCurrentUriChanged(uri);
        }
    }
}
