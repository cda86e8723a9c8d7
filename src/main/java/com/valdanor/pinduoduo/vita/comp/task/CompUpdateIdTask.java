/*
 * When the updateId flag given at construction is set, passes the component's uniqueName to
 * CompResourceVisitHelper.updateCompId; when it is false, running the task does nothing.
 */
package com.valdanor.pinduoduo.vita.comp.task;

import com.valdanor.pinduoduo.arch.vita.inner.CompResourceVisitHelper;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;

public final class CompUpdateIdTask implements Runnable {

    public final CompResourceVisitHelper visitor;
    public final boolean updateId;
    /**
     * Only uniqueName is read from this info.
     */
    public final LocalComponentInfo info;

    public CompUpdateIdTask(
            CompResourceVisitHelper visitor,
            boolean updateId,
            LocalComponentInfo info
    ) {
        this.visitor = visitor;
        this.updateId = updateId;
        this.info = info;
    }

    @Override
    public final void run() {
        if (updateId) {
            visitor.updateCompId(info.uniqueName);
        }
    }
}
