package com.valdanor.pinduoduo.identifier.oppo;

import android.os.IBinder;

import aidl.heytap.openid.OpenIdService;

import com.valdanor.pinduoduo.oaid.proxy.Logger;

import java.util.Objects;

/**
 * Despite its name, connection holds the supplier itself. The anonymous connection in
 * bindOppoService passes it in.
 */
public final class OppoSFetchTask implements Runnable {
    public final OppoOaidSupplier connection;
    public final IBinder binder;

    public OppoSFetchTask(OppoOaidSupplier connection, IBinder binder) {
        this.connection = connection;
        this.binder = binder;
    }

    @Override
    public final void run() {
        OppoOaidSupplier connection = this.connection;
        IBinder binder = this.binder;
        OppoOaidSupplier supplier = connection;
        Objects.requireNonNull(supplier);
        try {
            OpenIdService service = OpenIdService.Stub.asInterface(binder);

            // A null service leaves oaid unchanged, yet it is still logged and saved below.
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

        // Always reached, so fetched ends true even after an exception.
        supplier.fetched = true;
    }
}
