package ext.opendevice.openids.aidl.service;

import android.os.IBinder;
import android.os.RemoteException;

import com.valdanor.pinduoduo.identifier.RemoteIdCall;

/**
 * Client side of the Huawei OpenIds service that HMS Core exports.
 */
public final class OpenIdsServiceStub {
    private final IBinder remote;

    private OpenIdsServiceStub(IBinder remote) {
        this.remote = remote;
    }

    /**
     * Any binder is wrapped, null included. There is no queryLocalInterface check and no use of
     * the binder before getOaid.
     */
    public static OpenIdsServiceStub asInterface(IBinder binder) {
        return new OpenIdsServiceStub(binder);
    }

    public String getOaid() throws RemoteException {
        // A RemoteException from the call reaches the caller unchanged.
        return RemoteIdCall.readString(remote, "com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
    }
}
