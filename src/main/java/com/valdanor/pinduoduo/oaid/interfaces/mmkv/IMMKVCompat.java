package com.valdanor.pinduoduo.oaid.interfaces.mmkv;

import androidx.annotation.NonNull;

public interface IMMKVCompat {
    /**
     * multiProcess chooses whether the named store may be shared across processes.
     */
    IMMKV module(@NonNull String name, boolean multiProcess);
}
