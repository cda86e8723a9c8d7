/*
 * Runnable that reports a component install to an OnCompUpdateListener. The id and version are
 * read from the stored LocalComponentInfo when run, and the flag is passed on unchanged.
 */
package com.valdanor.pinduoduo.vita.task;

import com.valdanor.pinduoduo.arch.vita.OnCompUpdateListener;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;

public final class InstallTask implements Runnable {
    public final OnCompUpdateListener listener;
    public final LocalComponentInfo componentInfo;
    public final boolean flag;

    public InstallTask(OnCompUpdateListener onCompUpdateListener, LocalComponentInfo localComponentInfo, boolean flag) {
        this.listener = onCompUpdateListener;
        this.componentInfo = localComponentInfo;
        this.flag = flag;
    }

    @Override // java.lang.Runnable
    public final void run() {
        listener.onCompInstall(componentInfo.getCompId(), componentInfo.getCompVersion(), flag);
    }
}
