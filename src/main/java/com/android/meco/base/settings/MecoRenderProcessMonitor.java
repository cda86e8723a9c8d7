package com.android.meco.base.settings;

/**
 * Process-wide record of the last render-process stall the core reported: whether it is stuck,
 * and the page, task, pid and durations of that stall.
 */
public final class MecoRenderProcessMonitor {
    /**
     * Each field is volatile on its own and set separately, so a reader may see fields from two
     * different stalls together.
     */
    private static volatile boolean processStuck;
    private static volatile String url;
    private static volatile String task;
    private static volatile int pid;
    private static volatile long setDuration;
    private static volatile long actualDuration;

    /**
     * Static holder only; it is never instantiated.
     */
    private MecoRenderProcessMonitor() {
    }

    public static void setProcessStuck(boolean stuck) {
        processStuck = stuck;
    }

    public static void setUrl(String pageUrl) {
        url = pageUrl;
    }

    public static void setTask(String currentTask) {
        task = currentTask;
    }

    public static void setPid(int processId) {
        pid = processId;
    }

    public static void setSetDuration(long expected) {
        setDuration = expected;
    }

    public static void setActualDuration(long actual) {
        actualDuration = actual;
    }
}
