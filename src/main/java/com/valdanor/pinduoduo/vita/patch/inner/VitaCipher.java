package com.valdanor.pinduoduo.vita.patch.inner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.vita.IVitaSecurity;

/**
 * Decryption keys for encrypted components, from the host's security service. Without one, the
 * level and version are 0 and no key is given, so encrypted components cannot be installed.
 */
public class VitaCipher {

    @Nullable
    private final IVitaSecurity security;

    public VitaCipher(@Nullable IVitaSecurity security) {
        this.security = security;
    }

    public int getSecurityLevel() {
        return security == null ? 0 : security.getSecurityLevel();
    }

    public int getSecurityVersion() {
        return security == null ? 0 : security.getSecurityVersion();
    }

    @Nullable
    public byte[] getRealSecureKey(@NonNull String secureKey) {
        return security == null ? null : security.getRealSecureKey(secureKey);
    }
}
