/*
 * Holds the media list to browse and the URL of the item to show. The list is marked nullable, so
 * a reader must handle its absence.
 */
package com.valdanor.tormero.protocol.request;

import androidx.annotation.Nullable;

import com.valdanor.tormero.services.mediabrowser.MediaData;

import java.util.List;

public class JSApiPreviewImageVideoBrowserReq {

    @Nullable
    private List<MediaData> dataSources;

    /**
     * Not marked nullable, yet nothing here enforces a value or ties it to an entry in
     * dataSources.
     */
    private String currentSourceUrl;

    public String getCurrentSourceUrl() {
        return currentSourceUrl;
    }

    @Nullable
    public List<MediaData> getDataSources() {
        return dataSources;
    }

    public void setCurrentSourceUrl(String currentSourceUrl) {
        this.currentSourceUrl = currentSourceUrl;
    }

    public void setDataSources(@Nullable List<MediaData> dataSources) {
        this.dataSources = dataSources;
    }
}
