/*
 * Records one access for each component id and version in the list, then stores them all in one
 * batch. Each entry's stored row is loaded through the recorder's database provider, or created if
 * absent. The access is marked on it, and the whole list reaches insertAll only after the loop.
 */
package com.valdanor.pinduoduo.vita.access.task;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.base.CompIdVer;
import com.valdanor.pinduoduo.arch.vita.database.access.VitaAccessInfo;
import com.valdanor.pinduoduo.arch.vita.record.access.VitaAccessRecorder;

import java.util.ArrayList;
import java.util.List;

public final class AccessUpdateTask implements Runnable {

    public final List<CompIdVer> accessList;
    public final VitaAccessRecorder updater;

    public AccessUpdateTask(VitaAccessRecorder updater, List<CompIdVer> accessList) {
        this.updater = updater;
        this.accessList = accessList;
    }

    @Override
    public void run() {
        ArrayList<VitaAccessInfo> accessInfos = new ArrayList<>();
        for (CompIdVer compIdVer : accessList) {
            Logger.i("Vita.VitaAccessUpdate", "onCompAccess, compId : %s, version : %s", compIdVer.getCompId(),
                    compIdVer.getVersion());
            // Every lookup runs before this run's single write. If an id and version appear twice
            // in the list, both entries are read from the earlier stored state and both go into
            // the batch.
            VitaAccessInfo accessInfo = updater.databaseProvider.safelyAccessDao()
                    .getByCompIdVersion(compIdVer.getCompId(), compIdVer.getVersion());
            // 首次访问时新建访问记录
            if (accessInfo == null) {
                Logger.i("Vita.VitaAccessUpdate", "compId : %s , version : %s, first access", compIdVer.getCompId(),
                        compIdVer.getVersion());
                accessInfo = new VitaAccessInfo(compIdVer.getCompId(), compIdVer.getVersion());
            }
            accessInfo.recordAccess();
            accessInfos.add(accessInfo);
        }
        // An empty list still reaches insertAll, with an empty batch.
        updater.databaseProvider.safelyAccessDao().insertAll(accessInfos);
    }
}
