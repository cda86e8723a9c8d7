package com.media.tronplayer;

import androidx.annotation.Nullable;

/**
 * Lets the host app supply its own native library loading; failures surface as
 * UnsatisfiedLinkError or SecurityException.
 */
public interface TronLibLoader {
    void loadLibrary(@Nullable String libraryName) throws UnsatisfiedLinkError, SecurityException;
}
