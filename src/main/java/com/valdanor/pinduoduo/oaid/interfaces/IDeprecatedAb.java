package com.valdanor.pinduoduo.oaid.interfaces;

import androidx.annotation.NonNull;

public interface IDeprecatedAb {
    /**
     * key must not be null; defaultValue stands in when no setting is known.
     */
    boolean isFlowControl(@NonNull String key, boolean defaultValue);
}
