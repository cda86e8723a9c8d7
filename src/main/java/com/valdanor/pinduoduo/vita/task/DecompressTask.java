/*
 * Runnable that defers one decompressCompOnDemand call for compKey to whatever executor runs it,
 * tagging the source as "manual_async".
 */
package com.valdanor.pinduoduo.vita.task;

import com.valdanor.pinduoduo.arch.vita.VitaManagerImpl;

public final class DecompressTask implements Runnable {
    public final VitaManagerImpl manager;
    public final String compKey;

    public DecompressTask(VitaManagerImpl vitaManagerImpl, String compKey) {
        this.manager = vitaManagerImpl;
        this.compKey = compKey;
    }

    @Override // java.lang.Runnable
    public final void run() {
        manager.decompressCompOnDemand(compKey, "manual_async");
    }
}
