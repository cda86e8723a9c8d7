package com.valdanor.basiccomponent.titan.customheader;

import androidx.annotation.Nullable;

/**
 * Gets the value of the custom header (extension) it is registered for, each time the server sends
 * one over the long link.
 */
public interface TitanCustomHeaderHandler {
    /**
     * value is null when the received headers hold no entry under extension.
     */
    void onCustomHeader(String extension, @Nullable String value);
}
