/*
 * Runs on the database thread. It inserts one report into storage and then calls deleteByName with
 * the report's log id, in that order.
 */
package com.valdanor.pinduoduo.event.domain;

import com.valdanor.pinduoduo.event.log.EventLog;
import com.valdanor.pinduoduo.event.model.EventReport;
import com.valdanor.pinduoduo.event.storage.EventStorage;

public final class SaveLogTask implements Runnable {

    public final EventDomain domain;
    public final EventReport event;

    public SaveLogTask(EventDomain domain, EventReport event) {
        this.domain = domain;
        this.event = event;
    }

    @Override
    public final void run() {
        EventDomain domain = this.domain;
        final EventReport event = this.event;
        EventLog.info("Event.Domain", domain.logPrefix + "save logId=" + event.logId);
        EventStorage.getStorage().insert(event);
        EventStorage.getStorage().deleteByName(event.getLogId());
    }
}
