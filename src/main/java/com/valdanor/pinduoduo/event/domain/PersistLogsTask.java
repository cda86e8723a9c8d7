/*
 * Passes its whole list to storage's persistLogs in one call when run.
 */
package com.valdanor.pinduoduo.event.domain;

import com.valdanor.pinduoduo.event.storage.EventStorage;

import java.util.List;

public final class PersistLogsTask implements Runnable {

    public final List logs;

    public PersistLogsTask(List logs) {
        this.logs = logs;
    }

    @Override
    public final void run() {
        List logs = this.logs;

        EventStorage.getStorage().persistLogs(logs);
    }
}
