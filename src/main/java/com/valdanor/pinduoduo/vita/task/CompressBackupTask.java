/*
 * Runnable that walks the backup component list from VitaManagerImpl. It calls
 * decompressCompOnDemand with the source "auto" for each component, by its uniqueName, in list
 * order.
 */
package com.valdanor.pinduoduo.vita.task;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.VitaManagerImpl;
import com.valdanor.pinduoduo.arch.vita.model.IVitaComponent;

import java.util.List;

public final class CompressBackupTask implements Runnable {
    public final VitaManagerImpl manager;

    public CompressBackupTask(VitaManagerImpl vitaManagerImpl) {
        this.manager = vitaManagerImpl;
    }

    @Override // java.lang.Runnable
    public final void run() {
        List<IVitaComponent> backupCompList = manager.getBackupCompList();
        if (backupCompList != null) {
            for (IVitaComponent component : backupCompList) {
                // A null list does nothing; a null element is logged and skipped so the rest still
                // run.
                if (component == null) {
                    Logger.w("Vita.VitaManagerImpl", "compressBackupComp is null");
                    continue;
                }
                Logger.i("Vita.VitaManagerImpl", "compressBackupComp comp key: %s", component.uniqueName());
                manager.decompressCompOnDemand(component.uniqueName(), "auto");
            }
        }
    }
}
