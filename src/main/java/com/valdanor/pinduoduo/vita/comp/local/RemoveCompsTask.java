/*
 * Uninstalls each component in a raw list through the component manager the component file system
 * returns for its compId, then logs its compId MD5. Every element must be a LocalComponentInfo, or
 * the cast throws and stops the loop with the later entries still installed.
 */
package com.valdanor.pinduoduo.vita.comp.local;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;

import java.util.List;

public final class RemoveCompsTask implements Runnable {

    public final List comps;

    public RemoveCompsTask(List comps) {
        this.comps = comps;
    }

    @Override
    public final void run() {
        for (Object o : comps) {
            LocalComponentInfo compInfo = (LocalComponentInfo) o;
            final String compId = compInfo.getCompId();
            VitaContext.getModuleProvider().compFileSystem().getComponentManager(compId).uninstallComp();
            Logger.i("Vita.DefaultLocalCompInfoManager", "remove comp: %s", compInfo.getCompIdMd5());
        }
    }
}
