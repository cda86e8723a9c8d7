/*
 * Passes an upstream failure straight to a MapValuable as its completion, with a null result and
 * no cancellation check; a non-Exception input fails the cast.
 */
package com.valdanor.pinduoduo.arch.foundation.internal.support;

import com.valdanor.pinduoduo.arch.foundation.function.Consumer;
import com.valdanor.pinduoduo.arch.foundation.internal.Valuables;

public final class MapErrorConsumer implements Consumer {

    public final Valuables.MapValuable valuable;

    public MapErrorConsumer(Valuables.MapValuable valuable) {
        this.valuable = valuable;
    }

    @Override
    public void accept(Object o) {
        valuable.onComplete(null, (Exception) o, true);
    }
}
