/*
 * Walks a list of LocalComponentInfo and removes the stored info of each component that used file
 * separate patching but whose uniqueName the file separate patch manager no longer accepts.
 * Components without the isUsedFileSeparatePatch flag are never touched.
 */
package com.valdanor.pinduoduo.vita.comp.local;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;
import com.valdanor.pinduoduo.arch.vita.utils.ProcessUtils;

import java.util.List;

public final class RemoveUnusedPatchTask implements Runnable {

    public final List comps;

    public RemoveUnusedPatchTask(List comps) {
        this.comps = comps;
    }

    @Override
    public final void run() {
        for (Object o : comps) {
            LocalComponentInfo compInfo = (LocalComponentInfo) o;
            if (compInfo.isUsedFileSeparatePatch) {
                // Outside the main process every flagged entry is skipped, so the whole task does
                // nothing there.
                if (!ProcessUtils.isMainProcess()) {
                    continue;
                }
                if (!VitaContext.getFileSeparatePatchManager().isFileSeparatePatchCompId(compInfo.uniqueName)) {
                    Logger.i("Vita.DefaultLocalCompInfoManager", "used file separate patch, swith is off now, compId is %s", compInfo.uniqueName);
                    VitaContext.getVitaManager().removeCompInfo(compInfo.uniqueName);
                }
            }
        }
    }

}
