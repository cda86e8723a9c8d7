/*
 * Runnable that deletes a component's index through CompIndexHelper, using its dirName and
 * uniqueName, only when shouldDelete is true. Otherwise running it does nothing.
 */
package com.valdanor.pinduoduo.vita.task;

import com.valdanor.pinduoduo.arch.vita.CompIndexHelper;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;

public final class RemoveIndexTask implements Runnable {
    public final LocalComponentInfo componentInfo;
    public final boolean shouldDelete;
    public final CompIndexHelper listener;

    public RemoveIndexTask(CompIndexHelper listener, boolean shouldDelete, LocalComponentInfo localComponentInfo) {
        this.listener = listener;
        this.shouldDelete = shouldDelete;
        this.componentInfo = localComponentInfo;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (shouldDelete) {
            listener.deleteIndex(componentInfo.dirName, componentInfo.uniqueName);
        }
    }
}
