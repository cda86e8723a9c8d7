/*
 * Runnable that calls onChanged on one global listener. ConfigConsumer queues one per non-null
 * global listener on the BS pool.
 */
package com.valdanor.pinduoduo.apollo.dispatch;

import com.valdanor.pinduoduo.arch.config.GlobalListener;

public class GlobalListenerTask implements Runnable {

    public final GlobalListener listener;

    public GlobalListenerTask(ConfigConsumer consumer, GlobalListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onChanged();
    }

}
