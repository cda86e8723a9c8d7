package com.valdanor.pinduoduo.vita.pushpull.callback;

import androidx.core.util.Consumer;

/**
 * 不做任何处理的回调
 */
public final class NoOpIntegerConsumer implements Consumer<Integer> {

    /**
     * Shared stateless instance for callers that must pass a consumer but ignore the result.
     */
    public static final NoOpIntegerConsumer instance = new NoOpIntegerConsumer();

    @Override
    public void accept(Integer integer) {
        // This method intends to do nothing.
    }
}
