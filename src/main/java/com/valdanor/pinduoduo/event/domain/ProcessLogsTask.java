/*
 * Runs on the event thread after a load. It adds loaded items that are not already queued or seen
 * to backupQueue, then clears the loading state and schedules a flush. The trimmed flag records
 * whether storage seemed exhausted.
 */
package com.valdanor.pinduoduo.event.domain;

import android.text.TextUtils;

import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.event.log.EventLog;
import com.valdanor.pinduoduo.event.model.EventItem;

import java.util.ArrayList;
import java.util.List;

public final class ProcessLogsTask implements Runnable {

    public final EventDomain domain;
    public final List<EventItem> logs;
    public final int expectedSize;

    public ProcessLogsTask(EventDomain domain, List<EventItem> logs, int expectedSize) {
        this.domain = domain;
        this.logs = logs;
        this.expectedSize = expectedSize;
    }

    @Override
    public final void run() {
        EventDomain domain = this.domain;
        List<EventItem> logs = this.logs;
        int expectedSize = this.expectedSize;

        // A null page, or one smaller than expectedSize, sets trimmed; any loaded item that is
        // already known sets it back to false below.
        if (logs == null || logs.size() < expectedSize) {
            domain.trimmed = true;
        }
        if (logs != null) {
            List<String> logIds = new ArrayList<>();
            for (EventItem log : logs) {
                String logId = log.getLogId();
                // Items without a log id are skipped entirely and never queued.
                if (TextUtils.isEmpty(logId)) {
                    continue;
                }
                // Checks both queues and seenIds. For example, loaded ids [a, b] with a already in
                // primaryQueue add only b, and trimmed becomes false.
                if (domain.primaryQueue.contains(log) || domain.backupQueue.contains(log) || domain.seenIds.contains(logId)) {
                    domain.trimmed = false;
                } else {
                    domain.backupQueue.add(log);
                    logIds.add(logId);
                }
            }
            EventLog.info("Event.Domain", domain.logPrefix + "get logs from db: " + CommandCommands.stringify(logIds));
        }
        // These run even when logs is null, so seenIds only removes duplicates within one load
        // round.
        domain.loadPending = false;
        domain.seenIds.clear();

        domain.scheduleFlush();
    }
}
