/*
 * Handles the response for one sent batch. A 2xx response clears both counters and removes the
 * batch ids from the domain. Any other outcome increments retryCount or failureCount and enforces
 * limits. Every outcome clears flushing and resets the domain.
 */
package com.valdanor.pinduoduo.event.domain;

import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.event.dispatch.EventHandler;
import com.valdanor.pinduoduo.event.dispatch.EventResponse;
import com.valdanor.pinduoduo.event.log.EventLog;

import java.util.List;

public final class SendCallback implements EventHandler.ResponseCallback {

    public final EventDomain domain;
    public final List<String> logs;

    public SendCallback(EventDomain domain, List<String> logs) {
        this.domain = domain;
        this.logs = logs;
    }

    @Override
    public final void onResponse(EventResponse response) {
        EventDomain domain = this.domain;
        final List<String> logs = this.logs;

        // Success is a code in [200, 300): 204 succeeds, 302 counts as a retry, and a null
        // response or a code below 200 counts as a failure.
        boolean success = (response != null && response.code >= 200 && response.code < 300);
        EventLog.info("Event.Domain", domain.logPrefix + (success ? "success" : "failed") + ", response=" + response + ", logs=" + CommandCommands.stringify(logs));
        domain.flushing = false;
        if (success) {
            domain.retryCount = 0;
            domain.failureCount = 0;
            domain.removeReported(logs);
        } else {
            if (response != null && response.code >= 300) {
                domain.retryCount += 1;
            } else {
                domain.failureCount += 1;
            }
            // Both failure kinds call enforceLimits.
            domain.enforceLimits();
        }
        // The reset runs after every response, successful or not.
        domain.reset();
    }
}
