package com.valdanor.pinduoduo.vita.task;

import com.valdanor.pinduoduo.arch.vita.CompIndexHelper$1;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;

/**
 * On a true shouldDelete, removes the index entry for the component's dirName and uniqueName.
 * Otherwise it does nothing.
 */
public final class RemoveIndexTask implements Runnable {
    public final LocalComponentInfo componentInfo;
    public final boolean shouldDelete;
    public final CompIndexHelper$1 listener;

    public RemoveIndexTask(CompIndexHelper$1 listener, boolean shouldDelete, LocalComponentInfo localComponentInfo) {
        this.listener = listener;
        this.shouldDelete = shouldDelete;
        this.componentInfo = localComponentInfo;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (shouldDelete) {
            listener.this$0.deleteIndex(componentInfo.dirName, componentInfo.uniqueName);
        }
    }
}
