/*
 * Fetch step for the low-version path. It turns the bound binder into a StdIdService and calls
 * getSerId with the package name, the signature hash and a fixed key. It then stores and saves the
 * result on the supplier.
 */
package com.valdanor.pinduoduo.identifier.oppo;

import android.os.IBinder;
import android.os.IInterface;

import aidl.oplus.stdid.StdIdService;

import com.valdanor.pinduoduo.oaid.proxy.Logger;

import java.util.Objects;

public final class OppoLowFetchTask implements Runnable {
    public final OppoLowServiceConnection connection;
    public final IBinder binder;

    public OppoLowFetchTask(OppoLowServiceConnection connection, IBinder binder) {
        this.connection = connection;
        this.binder = binder;
    }

    @Override
    public final void run() {
        OppoLowServiceConnection connection = this.connection;
        IBinder binder = this.binder;
        OppoOaidSupplier supplier = connection.supplier;
        Objects.requireNonNull(supplier);
        try {
            // touches the stub class so it is initialized
            int stubCode = StdIdService.Stub.transactionCode;
            StdIdService service;
            if (binder == null) {
                service = null;
            } else {
                // This is the same resolution a generated asInterface performs. A service living
                // in this process yields its local object. Otherwise a Proxy wraps the binder, so
                // calls go out as transactions.
                IInterface iInterface = binder.queryLocalInterface("com.oplus.stdid.IStdID");
                if (iInterface != null && iInterface instanceof StdIdService) {
                    service = (StdIdService) iInterface;
                } else {
                    service = new StdIdService.Stub.Proxy(binder);
                }
            }

            // With no service, oaid keeps whatever value it already held, and that value is still
            // logged and saved below.
            if (service != null) {
                supplier.oaid = service.getSerId(supplier.context.getPackageName(), supplier.getSignatureSha1(supplier.context), "OUID");
            } else {
                Logger.i("Identifier", "oppo low not get service");
            }
            Logger.i("Identifier", "oaid is: %s", supplier.oaid);
            supplier.saveOaid(supplier.oaid);
        } catch (Exception e) {
            Logger.e("Identifier", "oppo low get oaid exception: " + e);
        }

        // This is reached after success or any caught exception, so the supplier is marked fetched
        // either way.
        supplier.fetched = true;
    }
}
