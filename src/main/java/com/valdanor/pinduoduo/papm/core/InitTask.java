/*
 * Runs start-up work for a PapmCore: touches the worker pool, records the names of the running
 * processes, then loads the previous start time. Each step has its own catch, so a failure in one
 * still lets the later steps run.
 */
package com.valdanor.pinduoduo.papm.core;

import com.valdanor.pinduoduo.apm.common.thread.PapmThreadPool;
import app.obtedor.util.PapmUtils;

public class InitTask implements Runnable {
    public final PapmCore core;

    public InitTask(PapmCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            PapmThreadPool.getInstance().getWorkerPool();
        } catch (Throwable e) {
            PapmUtils.logInfoWithThrowable("Papm", "init task error.1.", e);
        }
        try {
            core.processNames = PapmCore.loadRunningProcessNames(core);
        } catch (Throwable e) {
            PapmUtils.logInfoWithThrowable("Papm", "init task error.2.", e);
        }
        try {
            PapmCore.loadProcessStartTime(core);
        } catch (Throwable e) {
            PapmUtils.logInfoWithThrowable("Papm", "init task error.3.", e);
        }
    }
}
