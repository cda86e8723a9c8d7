package com.valdanor.basiccomponent.titan;

import androidx.annotation.Nullable;

import com.valdanor.basiccomponent.titan.aidl.TitanDowngradeConfig;

/**
 * Asked by the Titan service for the app's current downgrade config.
 */
public interface ITitanDowngradeConfigListener {
    /**
     * Used until the app sets a listener: there is no downgrade config.
     */
    ITitanDowngradeConfigListener PLACEHOLDER_LISTENER = new ITitanDowngradeConfigListener() {
        @Nullable
        @Override
        public TitanDowngradeConfig getTitanDowngradeConfig() {
            return null;
        }
    };

    /**
     * Callers must accept null; the placeholder always returns it.
     */
    @Nullable
    TitanDowngradeConfig getTitanDowngradeConfig();
}
