/*
 * Final fallback step of the supplier's init chain. It resolves the binder through
 * OpenIdService.Stub.asInterface and calls getSerId with the package name, the signature hash and
 * a fixed key. Unlike the other fetch tasks it holds the supplier directly, because its connection
 * is an anonymous class inside the supplier.
 */
package com.valdanor.pinduoduo.identifier.oppo;

import android.os.IBinder;

import aidl.heytap.openid.OpenIdService;

import com.valdanor.pinduoduo.oaid.proxy.Logger;

import java.util.Objects;

/**
 * Reads the OAID through the bound service into the supplier that bindOppoService passes in.
 */
public final class OppoSFetchTask implements Runnable {
    public final OppoOaidSupplier supplier;
    public final IBinder binder;

    public OppoSFetchTask(OppoOaidSupplier supplier, IBinder binder) {
        this.supplier = supplier;
        this.binder = binder;
    }

    @Override
    public final void run() {
        IBinder binder = this.binder;
        OppoOaidSupplier supplier = this.supplier;
        Objects.requireNonNull(supplier);
        try {
            OpenIdService service = OpenIdService.Stub.asInterface(binder);

            // When asInterface yields null, oaid keeps its earlier value, and that value is still
            // logged and saved below.
            if (service != null) {
                supplier.oaid = service.getSerId(supplier.context.getPackageName(), supplier.getSignatureSha1(supplier.context), "OUID");
            } else {
                Logger.i("Identifier", "oppo s not get service");
            }
            Logger.i("Identifier", "oaid is: %s", supplier.oaid);
            supplier.saveOaid(supplier.oaid);
        } catch (Exception e) {
            Logger.e("Identifier", "oppo s get oaid exception: " + e);
        }

        // Set on every path that gets past requireNonNull, whether it ended in success or a caught
        // exception.
        supplier.fetched = true;
    }
}
