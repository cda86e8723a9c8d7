package com.valdanor.pinduoduo.arch.vita.fs.executor;

import java.util.concurrent.Executor;

/**
 * An executor whose queued tasks wait while it is paused.
 */
public interface PauseAbleExecutor extends Executor {

    /**
     * May be stale on return, since another thread can pause or resume meanwhile.
     */
    boolean isPaused();

    void pause();

    void resume();
}
