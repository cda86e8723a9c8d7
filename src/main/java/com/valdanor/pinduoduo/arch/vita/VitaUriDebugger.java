package com.valdanor.pinduoduo.arch.vita;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.vita.model.VitaUriFile;

/**
 * Resolves uris against the debug copies of components.
 */
public interface VitaUriDebugger {

    /**
     * Accepts a null uri; returns null when no debug copy serves it.
     */
    @Nullable
    VitaUriFile loadByUri(@Nullable String uri);

    @Nullable
    VitaUriFile loadByRelativePath(@NonNull String compName, @Nullable String relativePath);
}
