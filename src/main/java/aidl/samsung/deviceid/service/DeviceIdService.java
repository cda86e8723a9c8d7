package aidl.samsung.deviceid.service;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.valdanor.pinduoduo.identifier.RemoteIdCall;

/**
 * Client side of the Samsung device id service.
 */
public interface DeviceIdService extends IInterface {
    String getOaid() throws RemoteException;

    final class Stub {
        public static final int transactionCode = IBinder.FIRST_CALL_TRANSACTION;

        private Stub() {
        }

        /**
         * Built straight on the service binder; with no asInterface, a binder in this process is
         * wrapped as well.
         */
        public static final class Proxy implements DeviceIdService {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public String getOaid() throws RemoteException {
                // No arguments are sent. The token has to match the descriptor the remote
                // interface checks.
                return RemoteIdCall.readString(remote, "com.samsung.android.deviceidservice.IDeviceIdService");
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
