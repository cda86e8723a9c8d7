package aidl.oplus.stdid;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.valdanor.pinduoduo.identifier.RemoteIdCall;

/**
 * Client side of the ColorOS StdID service.
 */
public interface StdIdService extends IInterface {
    String getSerId(String packageName, String signature, String type) throws RemoteException;

    final class Stub {
        public static final int transactionCode = IBinder.FIRST_CALL_TRANSACTION;

        private Stub() {
        }

        /**
         * There is no asInterface here, so callers build a Proxy on the service binder themselves,
         * even for a binder in this process.
         */
        public static final class Proxy implements StdIdService {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public String getSerId(String packageName, String signature, String type) throws RemoteException {
                // This token must match the descriptor the remote interface checks, or the service
                // refuses the call.
                return RemoteIdCall.readString(remote, "com.oplus.stdid.IStdID", packageName, signature, type);
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
