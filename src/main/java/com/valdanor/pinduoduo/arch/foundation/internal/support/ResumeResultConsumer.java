/*
 * Completes an OnErrorResumeValuable with a successful value and a null error.
 */
package com.valdanor.pinduoduo.arch.foundation.internal.support;

import com.valdanor.pinduoduo.arch.foundation.function.Consumer;
import com.valdanor.pinduoduo.arch.foundation.internal.Valuables;

public final class ResumeResultConsumer implements Consumer {

    public final Valuables.OnErrorResumeValuable valuable;

    public ResumeResultConsumer(Valuables.OnErrorResumeValuable valuable) {
        this.valuable = valuable;
    }

    @Override
    public void accept(Object r) {
        // Unlike ErrorResumeConsumer, this makes no cancellation check, and a null value passes
        // through unchanged.
        valuable.onComplete(r, null, true);
    }
}
