/*
 * Receives the outcome of a file separate patch for one compId and only logs it. A false result is
 * logged as an error together with its message, and a true result is logged as a success.
 */
package com.valdanor.pinduoduo.vita.comp.task;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.IFileSeparatePatch;

public final class PatchResultCallback implements IFileSeparatePatch.IProcessCallBack {

    public final String compId;

    public PatchResultCallback(String compId) {
        this.compId = compId;
    }

    @Override
    public final void processResult(boolean res, String msg) {
        final String compId = this.compId;
        if (!res) {
            Logger.e("Vita.VitaFetcherImpl", "process result is false, compId is %s, errorMsg is %s", compId, msg);
            return;
        }
        Logger.i("Vita.VitaFetcherImpl", "fileSeparatePatchCompUpdated success, , compId is %s", compId);
    }
}
