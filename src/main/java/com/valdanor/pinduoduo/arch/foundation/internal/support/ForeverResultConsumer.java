/*
 * Forwards a successful value to a ForeverValuable as its completion, paired with a null error.
 */
package com.valdanor.pinduoduo.arch.foundation.internal.support;

import com.valdanor.pinduoduo.arch.foundation.function.Consumer;
import com.valdanor.pinduoduo.arch.foundation.internal.Valuables;

public final class ForeverResultConsumer implements Consumer {

    public final Valuables.ForeverValuable valuable;

    public ForeverResultConsumer(Valuables.ForeverValuable valuable) {
        this.valuable = valuable;
    }

    @Override
    public void accept(Object v) {
        // The value is passed on as is, including null, and no cancellation check is made.
        valuable.onComplete(v, null, true);
    }
}
