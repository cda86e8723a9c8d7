package com.valdanor.pinduoduo.event.domain;

import com.valdanor.pinduoduo.event.storage.EventStorage;

import java.util.List;

/**
 * Runs on the db thread and deletes the stored events that were sent or filtered out.
 */
public final class DeleteLogsTask implements Runnable {
    /**
     * Kept as given, not copied; changes to the list before run change what is deleted.
     */
    public final List<String> logIds;

    public DeleteLogsTask(List<String> logIds) {
        this.logIds = logIds;
    }

    @Override
    public void run() {
        EventStorage.getStorage().deleteAll(logIds);
    }
}
