package com.valdanor.pinduoduo.event.center;

import com.valdanor.pinduoduo.event.delegate.EventDelegateImpl;
import com.valdanor.pinduoduo.event.delegate.EventDelegateProvider;

/**
 * Lets the host delegate prepare its environment once, on the event thread, before events flow.
 */
public final class PrepareEnvironmentTask implements Runnable {
    /**
     * Stateless, so one shared instance serves every post.
     */
    public static final PrepareEnvironmentTask INSTANCE = new PrepareEnvironmentTask();

    @Override
    public void run() {
        EventDelegateImpl delegate = EventDelegateProvider.getDelegate();
        // Without a delegate at run time nothing is prepared.
        if (delegate != null) {
            delegate.prepareEnvironment();
        }
    }
}
