package com.valdanor.pinduoduo.arch.vita;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The host's security service for encrypted components: the level and version it supports, and
 * the real key behind a component's secure key.
 */
public interface IVitaSecurity {

    int getSecurityLevel();

    int getSecurityVersion();

    /**
     * May return null; a caller must not decrypt without a real key.
     */
    @Nullable
    byte[] getRealSecureKey(@NonNull String secureKey);
}
