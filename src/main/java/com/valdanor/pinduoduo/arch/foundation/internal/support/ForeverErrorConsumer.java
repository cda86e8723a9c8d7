/*
 * Forwards a failure to a ForeverValuable as its completion, with a null result and the received
 * object cast to Exception.
 */
package com.valdanor.pinduoduo.arch.foundation.internal.support;

import com.valdanor.pinduoduo.arch.foundation.function.Consumer;
import com.valdanor.pinduoduo.arch.foundation.internal.Valuables;

public final class ForeverErrorConsumer implements Consumer {

    public final Valuables.ForeverValuable valuable;

    public ForeverErrorConsumer(Valuables.ForeverValuable valuable) {
        this.valuable = valuable;
    }

    @Override
    public void accept(Object o) {
        Valuables.ForeverValuable valuable = this.valuable;
        Object result = null;
        // No cancellation check happens here, unlike the map and resume consumers. A non-Exception
        // input fails the cast before onComplete is reached.
        valuable.onComplete(result, (Exception) o, true);
    }
}
