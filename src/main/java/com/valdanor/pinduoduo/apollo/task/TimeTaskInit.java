/*
 * Starts the timed config check. When the remote switch is on, it creates the background handler
 * and check task, posts the first run and marks the scheduler initialized; when the switch is off,
 * it only stores time_task_has_init as false. Any exception is logged and not rethrown.
 */
package com.valdanor.pinduoduo.apollo.task;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.threadpool.HandlerBuilder;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;
import app.obtedor.util.PapmUtils;

public class TimeTaskInit implements Runnable {

    public final TimeTaskScheduler scheduler;

    public TimeTaskInit(TimeTaskScheduler scheduler){
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        try {
            if (!TimeTaskScheduler.isOpenTimeCheck()) {
                Logger.w("Apollo.TimeTask", "init switch not open");
                PapmUtils.getConfigInstance().putBoolean("time_task_has_init", false);
            } else {
                // An absent flag reads as true here, so the flag is written only when it was
                // stored as false.
                if (!PapmUtils.getConfigInstance().getBoolean("time_task_has_init", true)) {
                    PapmUtils.getConfigInstance().putBoolean("time_task_has_init", true);
                }
                // The handler and checkTask must be set before scheduleNext, because scheduleNext
                // returns early on a null handler and posts checkTask.
                TimeTaskScheduler.handler = HandlerBuilder.createHandler(ThreadBiz.BS);
                TimeTaskScheduler.checkTask = new TimeTaskCheck(scheduler);
                TimeTaskScheduler.scheduleNext();
                TimeTaskScheduler.initialized.compareAndSet(false, true);
            }
        } catch (Exception e) {
            Logger.e("Apollo.TimeTask", "init exception", e);
        }
    }
}
