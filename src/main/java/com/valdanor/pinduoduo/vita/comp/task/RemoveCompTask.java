/*
 * Removes one component's info through VitaManager, passing deleteCompByServer as the reason
 * string along with the compId.
 */
package com.valdanor.pinduoduo.vita.comp.task;

import com.valdanor.pinduoduo.arch.vita.VitaManager;

public final class RemoveCompTask implements Runnable {

    public final String compId;

    public RemoveCompTask(String compId) {
        this.compId = compId;
    }

    @Override
    public final void run() {
        VitaManager.get().removeCompInfo(
                compId, "deleteCompByServer"
        );
    }
}
