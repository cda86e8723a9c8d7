/*
 * Runnable that reports a component upgrade to an OnCompUpdateListener. The comp id and old
 * version come from oldInfo, and only the version is read from newInfo. All are read when run, and
 * the flag is passed through unchanged.
 */
package com.valdanor.pinduoduo.vita.task;

import com.valdanor.pinduoduo.arch.vita.OnCompUpdateListener;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;

public final class UpgradeTask implements Runnable {
    public final OnCompUpdateListener listener;
    public final LocalComponentInfo oldInfo;
    public final LocalComponentInfo newInfo;
    public final boolean flag;

    public UpgradeTask(OnCompUpdateListener onCompUpdateListener, LocalComponentInfo localComponentInfo, LocalComponentInfo newInfo, boolean flag) {
        this.listener = onCompUpdateListener;
        this.oldInfo = localComponentInfo;
        this.newInfo = newInfo;
        this.flag = flag;
    }

    @Override // java.lang.Runnable
    public final void run() {
        listener.onCompUpgrade(oldInfo.getCompId(), oldInfo.getCompVersion(), newInfo.getCompVersion(), flag);
    }
}
