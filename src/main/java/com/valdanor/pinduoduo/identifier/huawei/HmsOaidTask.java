/*
 * Runs on the thread pool after the OpenIDs service connects, asking the bound binder for the
 * OAID, storing it on the connection's provider and passing it to saveOaid. On failure only the
 * exception message is logged, and fetched is set either way.
 */
package com.valdanor.pinduoduo.identifier.huawei;

import android.os.IBinder;

import com.valdanor.pinduoduo.oaid.proxy.Logger;

import ext.opendevice.openids.aidl.service.OpenIdsServiceStub;

import java.util.Objects;

public final class HmsOaidTask implements Runnable {
    public final HmsServiceConnection connection;
    public final IBinder binder;

    public HmsOaidTask(HmsServiceConnection connection, IBinder binder) {
        this.connection = connection;
        this.binder = binder;
    }

    @Override
    public final void run() {
        HmsServiceConnection connection = this.connection;
        IBinder binder = this.binder;
        // Throws before the try if the provider is null, so fetched is then not set.
        Objects.requireNonNull(connection.provider);
        try {
            String free_oaid = OpenIdsServiceStub.asInterface(binder).getOaid();
            connection.provider.oaid = free_oaid;
            Logger.i("Identifier", "oaid is: %s", free_oaid);
            connection.provider.saveOaid(connection.provider.oaid);

        } catch (Throwable th) {
            Logger.e("Identifier", th.getMessage());
        }
        connection.provider.fetched = true;
    }
}
