package com.valdanor.basiccomponent.titan.push;

import androidx.annotation.Nullable;

/**
 * Older remote-control handler: it gets the message body alone.
 */
public interface ITitanUnicastActionHandler {
    /**
     * msg may be null, and handlers must accept that.
     */
    boolean handleAction(@Nullable String msg);
}
