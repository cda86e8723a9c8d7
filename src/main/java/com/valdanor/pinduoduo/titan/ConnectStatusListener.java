/*
 * Binder interface that reports a connection status change, as two ints and a host string, across
 * processes. Stub is the receiving side: it unpacks transaction 1 and calls the implementation's
 * onConnectionChange. asInterface gives callers either the local object or a Proxy2 that packs the
 * same three values into a Parcel and sends them. A process-wide fallback, set through
 * setDefaultImpl, is called by the proxy when the remote side does not handle the transaction.
 */
package com.valdanor.pinduoduo.titan;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ConnectStatusListener extends IInterface {

    public void onConnectionChange(int status, int reason, String host)
            throws RemoteException;

    abstract class Stub extends Binder implements ConnectStatusListener {
        /**
         * Interface token written by the proxy and checked on receipt; both processes must use the
         * same string, or enforceInterface throws a SecurityException.
         */
        private static final String DESCRIPTOR = "com.valdanor.pinduoduo.basiccomponent.titan.MultiConnectStatusListener";
        /**
         * Equal to IBinder.FIRST_CALL_TRANSACTION; proxy and stub must agree on this code.
         */
        public static final int TRANSACTION_onConnectionChange = 1;

        public Stub() {
            // Registers this object under the descriptor so queryLocalInterface finds it when the
            // caller is in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ConnectStatusListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process the binder is the Stub itself, so calls go straight to it;
            // otherwise a proxy marshals each call.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ConnectStatusListener))) {
                return ((ConnectStatusListener) iin);
            }
            return new Stub.Proxy2(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onConnectionChange:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads in the order the proxy writes: status, reason, then host.
                    this.onConnectionChange(data.readInt(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * After a non-null impl has been set, any further call throws; a null impl is refused with
         * false and leaves the slot open.
         */
        public static boolean setDefaultImpl(ConnectStatusListener impl) {
            if (Proxy2.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy2.defaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ConnectStatusListener getDefaultImpl() {
            return Proxy2.defaultImpl;
        }

        public static class Proxy2 implements ConnectStatusListener {
            public IBinder remote;
            public static ConnectStatusListener defaultImpl;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onConnectionChange(int status, int reason, String host) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(status);
                    _data.writeInt(reason);
                    _data.writeString(host);
                    // Flags 0 make a blocking two-way call; false means the remote side had no
                    // handler for the code, and then the fallback, if set, gets the call.
                    boolean _status = this.remote.transact(Stub.TRANSACTION_onConnectionChange, _data, _reply, 0);
                    if (!_status && (Stub.getDefaultImpl() != null)) {
                        Stub.getDefaultImpl().onConnectionChange(status, reason, host);
                        return;
                    }
                    // Rethrows any exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Runs on every path, including the fallback return, so both parcels always go
                    // back to the pool.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
