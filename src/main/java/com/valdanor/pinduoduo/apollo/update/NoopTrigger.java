/*
 * A trigger whose execute does nothing and whose three update callbacks only log a warning naming
 * the current process, so manual update requests made through it are dropped.
 */
package com.valdanor.pinduoduo.apollo.update;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.config.internal.dispatch.EventDispatcher;
import com.valdanor.pinduoduo.arch.foundation.AppTools;
import com.valdanor.pinduoduo.arch.foundation.Foundation;

import java.util.List;

/**
 * 空逻辑，子进程用
 */
public class NoopTrigger extends ContextTrigger {
    /**
     * Fetched once at construction; the process name is read again for each warning.
     */
    public final AppTools appTools = Foundation.instance().appTools();

    public NoopTrigger(EventDispatcher dispatcher) {
        super(dispatcher);
    }

    @Override
    @WorkerThread
    public void execute() {

    }

    @Override
    public void onConfigChanged(@Nullable List<String> sections, @Nullable Long configVersion, String source) {
        Logger.w("Apollo.NoopTrigger", "Just support updateABExpManual on main process, cur: %s", appTools.processName());
    }

    @Override
    public void onRefresh() {
        Logger.w("Apollo.NoopTrigger", "Just support updateABManually on main process, cur: %s", appTools.processName());
    }

    @Override
    public void onKeyChanged(String source) {
        Logger.w("Apollo.NoopTrigger", "Just support updateConfigManually on main process, cur: %s", appTools.processName());
    }
}
