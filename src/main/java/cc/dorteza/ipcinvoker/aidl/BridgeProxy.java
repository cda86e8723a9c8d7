/*
 * Caller side of the callback channel: it wraps a remote binder, and onCallback sends the result
 * Bundle back to it as a single one-way transaction that IpcCallback.Stub.onTransact decodes.
 */
package cc.dorteza.ipcinvoker.aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Wraps a remote callback binder, and asBinder returns it unchanged; onCallback is one one-way
 * transaction on it.
 */
public class BridgeProxy implements IpcCallback {
    public IBinder binder;

    public BridgeProxy(IBinder object) {
        binder = object;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    @Override
    public void onCallback(Bundle result) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (result != null) {
                // The Bundle is written as an int flag followed by the Bundle, or as a 0 flag
                // alone; Stub reads the int first and builds a Bundle only when it is nonzero.
                data.writeInt(1);
                result.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // FLAG_ONEWAY with a null reply returns without waiting for the receiving process to
            // handle the call.
            binder.transact(TRANSACTION_onCallback, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
}
