package com.valdanor.pinduoduo.event.domain;

/**
 * The domain's scheduled flush: sends what its queues hold, on the event thread.
 */
public final class FlushTask implements Runnable {
    public final EventDomain domain;

    public FlushTask(EventDomain domain) {
        this.domain = domain;
    }

    @Override
    public void run() {
        // Runs SendLogsTask inline on the current thread rather than posting it.
        new SendLogsTask(domain).run();
    }
}
