/*
 * Runnable that banOriginHost schedules after the ban interval to clear the manager's origin-host
 * ban, logged as delayTask.
 */
package com.valdanor.pinduoduo.pmm.request;

public class RecoverHostTask implements Runnable {

    public final ReportRequestManager manager;

    public RecoverHostTask(ReportRequestManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.recoverOriginHostState("delayTask");
    }
}
