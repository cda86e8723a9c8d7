package com.valdanor.basiccomponent.titan;

import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;

/**
 * Gets the extension info the server sends over the long link that Titan does not handle itself.
 */
public interface IExtensionInfoListener {
    /**
     * Only logs, so Titan can hold a listener before the app sets one.
     */
    IExtensionInfoListener PLACEHOLDER_EXTENSION_INFO_LISTENER = new IExtensionInfoListener() {
        // The info may be null and is logged as it is.
        @Override
        public void OnExtensionInfoListener(int type, @Nullable String extensionInfoJson) {
            Logger.i("IExtensionInfoListener", "OnExtensionInfo type:%d, info:%s", type, extensionInfoJson);
        }
    };

    /**
     * Implementers must accept a null extensionInfoJson.
     */
    void OnExtensionInfoListener(int type, @Nullable String extensionInfoJson);
}
