/*
 * Shared listener that pauses the FsOperationExecutor when low power turns on and resumes it when
 * low power turns off.
 */
package com.valdanor.pinduoduo.vita.task;

import com.valdanor.pinduoduo.arch.vita.fs.executor.FsOperationExecutor;
import com.valdanor.pinduoduo.arch.vita.module.LowPower;

public final class LowPowerListener implements LowPower.Listener {
    public static final LowPowerListener INSTANCE = new LowPowerListener();

    @Override // com.valdanor.pinduoduo.arch.vita.module.LowPower.Listener
    public final void onLowPowerChange(boolean lowPower) {
        if (lowPower) {
            FsOperationExecutor.get().pause();
        } else {
            FsOperationExecutor.get().resume();
        }
    }
}
