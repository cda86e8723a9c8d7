/*
 * Reads one page of stored events for a domain's url and priority on the thread that runs it, then
 * posts the result to the event thread as a ProcessLogsTask. The page is described by startIndex
 * and count.
 */
package com.valdanor.pinduoduo.event.domain;

import com.valdanor.pinduoduo.event.model.EventItem;
import com.valdanor.pinduoduo.event.storage.EventStorage;
import com.valdanor.pinduoduo.event.thread.EventThreads;

import java.util.List;

public final class LoadLogsTask implements Runnable {

    public final EventDomain domain;
    public final int startIndex;
    public final int count;

    public LoadLogsTask(EventDomain domain, int startIndex, int count) {
        this.domain = domain;
        this.startIndex = startIndex;
        this.count = count;
    }

    @Override
    public final void run() {
        EventDomain domain = this.domain;
        int startIndex = this.startIndex;
        int count = this.count;

        String domainName = domain.url;
        int priority = domain.priority;
        List<EventItem> logs = (List<EventItem>) EventStorage.getStorage().queryEvents(domainName, priority, startIndex, count);
        // startIndex is passed as ProcessLogsTask's expectedSize, so a page holding fewer rows
        // than startIndex marks the domain trimmed.
        EventThreads.eventThread.handler.post(new ProcessLogsTask(domain, logs, startIndex));
    }
}
