/*
 * Holds the list of PreloadSource entries that the native getPreloadState returns; the list stays
 * null until the setter runs.
 */
package com.media.tronplayer.preload;

import java.util.List;

public class PreloadState {
    private List<PreloadSource> preloadSourceList;


    public List<PreloadSource> getPreloadSourceList() {
        return preloadSourceList;
    }

    public void setPreloadSourceList(List<PreloadSource> preloadSourceList) {
        this.preloadSourceList = preloadSourceList;
    }
}
