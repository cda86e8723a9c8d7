/*
 * Runnable that calls queryOaid with the supplier's stored context, so getOaid can hand the query
 * to ThreadPool.
 */
package com.valdanor.pinduoduo.identifier.vivo;

public final class VivoFetchTask implements Runnable {
    public final VivoOaidSupplier supplier;

    public VivoFetchTask(VivoOaidSupplier supplier) {
        this.supplier = supplier;
    }

    @Override
    public final void run() {
        VivoOaidSupplier supplier = this.supplier;
        supplier.queryOaid(supplier.context);
    }
}
