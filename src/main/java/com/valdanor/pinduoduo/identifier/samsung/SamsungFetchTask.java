/*
 * Fetch step for the service bound through SamsungServiceConnection. It resolves the binder into a
 * DeviceIdService and reads the id with getOaid, which, unlike the other services' calls, takes no
 * package name or signature hash.
 */
package com.valdanor.pinduoduo.identifier.samsung;

import android.os.IBinder;
import android.os.IInterface;

import aidl.samsung.deviceid.service.DeviceIdService;

import com.valdanor.pinduoduo.identifier.OaidProvider;
import com.valdanor.pinduoduo.oaid.proxy.Logger;

import java.util.Objects;

public final class SamsungFetchTask implements Runnable {
    public final SamsungServiceConnection connection;
    public final IBinder binder;

    public SamsungFetchTask(SamsungServiceConnection connection, IBinder binder) {
        this.connection = connection;
        this.binder = binder;
    }

    @Override
    public final void run() {
        SamsungServiceConnection connection = this.connection;
        IBinder binder = this.binder;
        // Read through its OaidProvider type, since only the oaid and fetched fields and saveOaid
        // are needed here.
        OaidProvider supplier = connection.supplier;
        Objects.requireNonNull(supplier);
        try {
            // touches the stub class so it is initialized
            int stubCode = DeviceIdService.Stub.transactionCode;
            DeviceIdService service;
            if (binder == null) {
                service = null;
            } else {
                // A service in this process returns its local object. Otherwise a Proxy wraps the
                // binder so getOaid goes out as a transaction.
                IInterface iInterface = binder.queryLocalInterface("com.samsung.android.deviceidservice.IDeviceIdService");
                if (iInterface != null && iInterface instanceof DeviceIdService) {
                    service = (DeviceIdService) iInterface;
                } else {
                    service = new DeviceIdService.Stub.Proxy(binder);
                }
            }

            supplier.oaid = service.getOaid();
            Logger.i("Identifier", "oaid is: %s", supplier.oaid);
            supplier.saveOaid(supplier.oaid);
        } catch (Exception e) {
            Logger.e("Identifier", e);
        }
        // Set after success or any caught exception, so fetched marks the end of the attempt.
        supplier.fetched = true;
    }
}
