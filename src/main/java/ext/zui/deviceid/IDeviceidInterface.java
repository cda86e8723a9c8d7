package ext.zui.deviceid;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.valdanor.pinduoduo.identifier.RemoteIdCall;

/**
 * Client side of the Lenovo (ZUI) device id service.
 */
public interface IDeviceidInterface extends IInterface {
    String getOaid() throws RemoteException;

    final class Stub {
        /**
         * The platform's first code for a user-defined binder transaction.
         */
        public static final int transactionCode = IBinder.FIRST_CALL_TRANSACTION;

        private Stub() {
        }

        public static final class Proxy implements IDeviceidInterface {
            private final IBinder remote;

            /**
             * The binder is kept as given, without any check.
             */
            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public String getOaid() throws RemoteException {
                // A RemoteException from the call reaches the caller unchanged.
                return RemoteIdCall.readString(remote, "com.zui.deviceidservice.IDeviceidInterface");
            }

            @Override
            public IBinder asBinder() {
                // The same binder the Proxy was made with.
                return remote;
            }
        }
    }
}
