/*
 * Runs on the thread pool after the device ID service connects, turning the binder into an
 * IDeviceidInterface, reading the OAID into the connection's provider and passing it to saveOaid.
 * Any exception is logged, and fetched is set afterwards in both outcomes.
 */
package com.valdanor.pinduoduo.identifier.lenovo;

import android.os.IBinder;
import android.os.IInterface;

import com.valdanor.pinduoduo.oaid.proxy.Logger;

import ext.zui.deviceid.IDeviceidInterface;

import java.util.Objects;

public final class LenovoOaidTask implements Runnable {

    public final LenovoServiceConnection connection;
    public final IBinder binder;

    public LenovoOaidTask(LenovoServiceConnection connection, IBinder binder) {
        this.connection = connection;
        this.binder = binder;
    }

    @Override
    public final void run() {
        LenovoServiceConnection connection = this.connection;
        IBinder binder = this.binder;
        // A null provider throws here, outside the try, so fetched is then not set.
        Objects.requireNonNull(connection.provider);
        try {
            int transactionCode = IDeviceidInterface.Stub.transactionCode;
            IDeviceidInterface deviceidInterface;
            // With a null binder the interface stays null and the getOaid call below throws
            // NullPointerException, which the catch logs, leaving oaid unchanged.
            if (binder == null) {
                deviceidInterface = null;
            } else {
                // reuse the local interface when the service runs in this process, else go through a proxy
                IInterface localInterface = binder.queryLocalInterface("com.zui.deviceidservice.IDeviceidInterface");
                deviceidInterface = localInterface != null && localInterface instanceof IDeviceidInterface
                        ? (IDeviceidInterface) localInterface
                        : new IDeviceidInterface.Stub.Proxy(binder);
            }
            // getOaid is a binder call to the service, so it blocks this pool thread until the
            // reply arrives.
            connection.provider.oaid = deviceidInterface.getOaid();
            Logger.i("Identifier", "oaid is: %s", connection.provider.oaid);
            connection.provider.saveOaid(connection.provider.oaid);
        } catch (Exception e) {
            Logger.e("Identifier", e);
        }
        connection.provider.fetched = true;
    }

}
