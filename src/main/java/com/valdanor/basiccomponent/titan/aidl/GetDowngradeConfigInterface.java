/*
 * Exposes one Binder call that fetches a TitanDowngradeConfig from the process hosting the Stub. A
 * caller wraps an IBinder with Stub.asInterface and gets the local object when it lives in the
 * same process, or a Proxy otherwise. The Proxy marshals the request, and the remote Stub's
 * onTransact checks it, runs the implementation and writes the config back. A default
 * implementation stored once in Proxy.sDefaultImpl answers calls when the remote transact returns
 * false, and Default is a stand-alone implementation that returns null.
 */
package com.valdanor.basiccomponent.titan.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface GetDowngradeConfigInterface extends IInterface {
    TitanDowngradeConfig GetDowngradeConfig() throws RemoteException;

    public static abstract class Stub extends Binder implements GetDowngradeConfigInterface {
        private static final String DESCRIPTOR = "com.valdanor.basiccomponent.titan.aidl.GetDowngradeConfigInterface";

        /**
         * Stub and Proxy share this number, and the receiving side dispatches on it.
         */
        public static final int TRANSACTION_GetDowngradeConfig = 1;

        public static GetDowngradeConfigInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Only the first non-null registration is stored. A null argument on first use returns
         * false and stores nothing. Any call after a successful one throws, even with null,
         * because the stored-value check runs first.
         */
        public static boolean setDefaultImpl(GetDowngradeConfigInterface getDowngradeConfigInterface) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (getDowngradeConfigInterface == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = getDowngradeConfigInterface;
                return true;
            }
        }

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface in the same process
            // finds it, and asInterface then skips the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static GetDowngradeConfigInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // A null local interface, or one of another type, means the binder belongs to another
            // process, so calls go through a new Proxy.
            return (localInterface == null || !(localInterface instanceof GetDowngradeConfigInterface)) ? new Proxy(binder) : (GetDowngradeConfigInterface) localInterface;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_GetDowngradeConfig) {
                // For the Binder interface-transaction code the reply is just the
                // descriptor string.
                if (code != IBinder.INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Throws when the caller's interface token is not DESCRIPTOR, so a mismatched client
            // is rejected before the implementation runs.
            data.enforceInterface(DESCRIPTOR);
            TitanDowngradeConfig config = GetDowngradeConfig();
            reply.writeNoException();
            // The leading int is a presence flag: 1 followed by the parcelled config, or 0 alone
            // for null. The Proxy reads it the same way.
            if (config != null) {
                reply.writeInt(1);
                config.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                reply.writeInt(0);
            }
            return true;
        }

        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements GetDowngradeConfigInterface {
            /**
             * Static, so every Proxy of this interface shares it; it is written only through
             * Stub.setDefaultImpl.
             */
            public static GetDowngradeConfigInterface sDefaultImpl;
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public TitanDowngradeConfig GetDowngradeConfig() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The call falls back to the default implementation only when transact returns
                    // false and one is registered. Otherwise the reply is read, and readException
                    // rethrows any exception the remote side wrote.
                    if (!this.mRemote.transact(Stub.TRANSACTION_GetDowngradeConfig, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().GetDowngradeConfig();
                    }
                    reply.readException();
                    return reply.readInt() != 0 ? TitanDowngradeConfig.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public IBinder asBinder() {
                return this.mRemote;
            }
        }
    }

    public static class Default implements GetDowngradeConfigInterface {
        @Override // com.valdanor.basiccomponent.titan.aidl.GetDowngradeConfigInterface
        public TitanDowngradeConfig GetDowngradeConfig() throws RemoteException {
            return null;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
