/*
 * Runs once the identifier service binds. It takes the signature hash and package name from the
 * connection's supplier, asks the service for the id over the binder, stores the id on the
 * supplier and saves it.
 */
package com.valdanor.pinduoduo.identifier.oneplus;

import android.os.IBinder;

import aidl.heytap.openid.OpenIdService;

import com.valdanor.pinduoduo.oaid.proxy.Logger;

import java.util.Objects;

public final class OnePlusFetchTask implements Runnable {
    public final OnePlusServiceConnection connection;
    public final IBinder binder;

    public OnePlusFetchTask(OnePlusServiceConnection connection, IBinder binder) {
        this.connection = connection;
        this.binder = binder;
    }

    @Override
    public final void run() {
        OnePlusServiceConnection connection = this.connection;
        IBinder binder = this.binder;
        OnePlusOaidSupplier supplier = connection.supplier;
        // A null supplier throws here, before the try, so fetched is left as it was.
        Objects.requireNonNull(supplier);

        try {
            String sha1 = supplier.getSignatureSha1(supplier.context);
            String packageName = supplier.context.getPackageName();
            OpenIdService openId = OpenIdService.Stub.asInterface(binder);
            String oaid = openId.getSerId(packageName, sha1, "OUID");
            supplier.oaid = oaid;
            Logger.i("Identifier", "oaid is: %s", supplier.oaid);
            supplier.saveOaid(supplier.oaid);
        } catch (Exception e) {
            Logger.e("Identifier", e);
        }
        // This is set after success or after any caught failure, so fetched means an attempt
        // finished, not that oaid is non-null.
        supplier.fetched = true;
    }
}
