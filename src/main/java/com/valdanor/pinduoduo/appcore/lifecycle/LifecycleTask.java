package com.valdanor.pinduoduo.appcore.lifecycle;

import android.app.Application;

/**
 * Subclasses start and stop work tied to the application. The Application is held for the lifetime
 * of the task.
 */
public abstract class LifecycleTask {

    public Application application;

    public LifecycleTask(Application application) {
        this.application = application;
    }

    /**
     * The process this task belongs to; the main process, named after the package, unless a task
     * names another.
     */
    public String getProcessName() {
        return application.getPackageName();
    }

    public abstract void start();

    public abstract void stop();
}
