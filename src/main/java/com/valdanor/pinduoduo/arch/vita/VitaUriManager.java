package com.valdanor.pinduoduo.arch.vita;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.vita.database.uri.UriInfo;

/**
 * Index from uris to the component files that serve them.
 */
public interface VitaUriManager {

    void init();

    boolean isInitialized();

    /**
     * Returns null when no component file is indexed for the uri.
     */
    @Nullable
    UriInfo getUriInfo(@NonNull String uri);
}
