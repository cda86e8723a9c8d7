package cc.dorteza.ipcinvoker.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback type handed to invokeAsync, looked up under the AIDL_IPCInvokeCallback descriptor: it
 * gets the task's result.
 */
public interface IpcCallback extends IInterface {
    String DESCRIPTOR = "cc.dorteza.ipcinvoker.aidl.AIDL_IPCInvokeCallback";
    int TRANSACTION_onCallback = 1;

    void onCallback(Bundle result) throws RemoteException;

    /**
     * The receiving side, in the process that asked.
     */
    abstract class Stub extends Binder implements IpcCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public Binder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_onCallback) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            onCallback(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
            return true;
        }
    }
}
