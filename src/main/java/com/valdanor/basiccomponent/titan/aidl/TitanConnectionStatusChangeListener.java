/*
 * Delivers a connection status change, an int status plus a String, to a listener that may live in
 * another process. Stub.asInterface yields the local listener in-process, or a Proxy around a
 * remote IBinder. The Proxy writes the token, status and info, and the Stub's onTransact checks
 * the token, reads both values in that order and calls onConnectionChange. The reply carries only
 * the no-exception marker. A default listener stored once in Proxy.sDefaultImpl takes the call
 * when transact returns false, and Default ignores it.
 */
package com.valdanor.basiccomponent.titan.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface TitanConnectionStatusChangeListener extends IInterface {
    void onConnectionChange(int status, String info) throws RemoteException;

    public static abstract class Stub extends Binder implements TitanConnectionStatusChangeListener {
        private static final String DESCRIPTOR = "com.valdanor.basiccomponent.titan.aidl.TitanConnectionStatusChangeListener";

        public static final int TRANSACTION_onConnectionChange = 1;

        public static TitanConnectionStatusChangeListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * The first non-null listener becomes the default and later calls throw. A null argument
         * returns false only while no default is stored.
         */
        public static boolean setDefaultImpl(TitanConnectionStatusChangeListener titanConnectionStatusChangeListener) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (titanConnectionStatusChangeListener == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = titanConnectionStatusChangeListener;
                return true;
            }
        }

        public Stub() {
            // Lets queryLocalInterface find this listener, so same-process callers bypass
            // marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        public static TitanConnectionStatusChangeListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // A remote binder, or a local object of another type, is wrapped in a Proxy.
            return (localInterface == null || !(localInterface instanceof TitanConnectionStatusChangeListener)) ? new Proxy(binder) : (TitanConnectionStatusChangeListener) localInterface;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_onConnectionChange) {
                if (code != IBinder.INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // A token other than DESCRIPTOR makes this throw before the listener is called.
            data.enforceInterface(DESCRIPTOR);
            // Status is read before info because arguments evaluate left to right, matching the
            // Proxy's writeInt then writeString. Swapping the order on either side misreads the
            // parcel.
            onConnectionChange(data.readInt(), data.readString());
            reply.writeNoException();
            return true;
        }

        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements TitanConnectionStatusChangeListener {
            /**
             * Static and shared across every Proxy of this listener type; assigned only by
             * Stub.setDefaultImpl.
             */
            public static TitanConnectionStatusChangeListener sDefaultImpl;
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public void onConnectionChange(int status, String info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(status);
                    // writeString accepts null and readString on the Stub side returns null for
                    // it, so info may be null across the call.
                    data.writeString(info);
                    // A false transact with a registered default hands the original status and
                    // info to that default. Otherwise the reply is read, and readException
                    // rethrows any exception the listener raised.
                    if (this.mRemote.transact(Stub.TRANSACTION_onConnectionChange, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onConnectionChange(status, info);
                    }
                } finally {
                    // Both pooled parcels are returned in finally, whichever branch ran and even
                    // if readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public IBinder asBinder() {
                return this.mRemote;
            }
        }
    }

    /**
     * Ignores every status change and has no binder, so it can serve as a do-nothing listener or
     * registered default.
     */
    public static class Default implements TitanConnectionStatusChangeListener {
        @Override // com.valdanor.basiccomponent.titan.aidl.TitanConnectionStatusChangeListener
        public void onConnectionChange(int status, String info) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
