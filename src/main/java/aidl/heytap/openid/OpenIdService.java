package aidl.heytap.openid;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.valdanor.pinduoduo.identifier.RemoteIdCall;

/**
 * Client side of the HeyTap OpenID service.
 */
public interface OpenIdService extends IInterface {
    /**
     * Declared the same as StdIdService's getSerId; the two differ only in the interface token
     * each proxy sends.
     */
    String getSerId(String packageName, String signature, String type) throws RemoteException;

    final class Stub {
        public static final String DESCRIPTOR = "com.heytap.openid.IOpenID";

        private Stub() {
        }

        /**
         * A null binder gives null. A binder in this process that already implements the interface
         * is used as is; any other binder is wrapped in a Proxy.
         */
        public static OpenIdService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof OpenIdService ? (OpenIdService) local : new Proxy(binder);
        }

        static final class Proxy implements OpenIdService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public String getSerId(String packageName, String signature, String type) throws RemoteException {
                // The arguments go in the order packageName, signature, type, as the interface
                // declares them.
                return RemoteIdCall.readString(remote, DESCRIPTOR, packageName, signature, type);
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
