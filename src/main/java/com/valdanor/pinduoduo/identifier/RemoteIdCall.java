package com.valdanor.pinduoduo.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One call to a vendor identifier service over its binder: the interface token, the string
 * arguments in order, then the string answer.
 */
public final class RemoteIdCall {
    private RemoteIdCall() {
    }

    public static String readString(IBinder remote, String descriptor, String... args) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(descriptor);
            for (String arg : args) {
                data.writeString(arg);
            }
            // The transaction code is always FIRST_CALL_TRANSACTION, so only the service's first
            // method is reachable. readException rethrows an exception the service wrote back.
            remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            // Runs even when transact or readException throws, so both parcels are always
            // recycled.
            reply.recycle();
            data.recycle();
        }
    }
}
