/*
 * Defines a Binder interface with five calls. It fetches a properties Bundle, pulls a byte array
 * with req2buf, and pushes a byte array plus an int into buf2resp for an int result. It also
 * delivers a start notice and an end notice carrying two ints. Stub.asInterface returns the
 * in-process implementation, or a Proxy that writes the interface token and arguments in a fixed
 * order. Stub.onTransact reads them back in that same order, calls the implementation and writes
 * any result. Proxy.sDefaultImpl, set at most once, answers a call locally when transact returns
 * false, and Default returns 0 or null and ignores the notices.
 */
package com.valdanor.basiccomponent.titan.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface TaskWrapper extends IInterface {
    int buf2resp(byte[] buffer, int arg) throws RemoteException;

    Bundle getProperties() throws RemoteException;

    void onTaskEnd(int errType, int errCode) throws RemoteException;

    void onTaskStart() throws RemoteException;

    byte[] req2buf() throws RemoteException;

    public static abstract class Stub extends Binder implements TaskWrapper {
        private static final String DESCRIPTOR = "com.valdanor.basiccomponent.titan.aidl.TaskWrapper";

        /**
         * Transaction codes are part of the wire contract. Both the Stub and the Proxy use
         * these numbers, so changing one side alone routes calls to the wrong method.
         */
        public static final int TRANSACTION_buf2resp = 3;
        public static final int TRANSACTION_getProperties = 1;
        public static final int TRANSACTION_onTaskEnd = 5;
        public static final int TRANSACTION_onTaskStart = 4;
        public static final int TRANSACTION_req2buf = 2;

        public static TaskWrapper getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Throws if a default is already stored, even for a null argument. Otherwise it stores a
         * non-null argument and returns true, or returns false for null.
         */
        public static boolean setDefaultImpl(TaskWrapper taskWrapper) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (taskWrapper == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = taskWrapper;
                return true;
            }
        }

        public Stub() {
            // Registering under DESCRIPTOR lets asInterface return this object itself to callers
            // in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static TaskWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // Without a matching local object the binder is remote, so each call is marshalled
            // through a new Proxy.
            return (localInterface == null || !(localInterface instanceof TaskWrapper)) ? new Proxy(binder) : (TaskWrapper) localInterface;
        }

        /**
         * Every known branch first enforces the interface token, then reads arguments, calls the
         * implementation, and writes the no-exception marker before any result. Unknown codes fall
         * through to Binder's own handling, and INTERFACE_TRANSACTION gets the descriptor.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_getProperties) {
                data.enforceInterface(DESCRIPTOR);
                Bundle properties = getProperties();
                reply.writeNoException();
                // A null Bundle goes out as a single 0, otherwise 1 precedes the Bundle. This
                // matches the Proxy's readInt check.
                if (properties != null) {
                    reply.writeInt(1);
                    properties.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            } else if (code == TRANSACTION_req2buf) {
                data.enforceInterface(DESCRIPTOR);
                byte[] buffer = req2buf();
                reply.writeNoException();
                // writeByteArray marks a null array separately from an empty one, so the Proxy's
                // createByteArray returns null for a null result.
                reply.writeByteArray(buffer);
                return true;
            } else if (code == TRANSACTION_buf2resp) {
                data.enforceInterface(DESCRIPTOR);
                // createByteArray runs before readInt because arguments evaluate left to right.
                // This mirrors the Proxy writing the buffer before arg.
                int result = buf2resp(data.createByteArray(), data.readInt());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            } else if (code == TRANSACTION_onTaskStart) {
                data.enforceInterface(DESCRIPTOR);
                onTaskStart();
                reply.writeNoException();
                return true;
            } else if (code == TRANSACTION_onTaskEnd) {
                data.enforceInterface(DESCRIPTOR);
                // Java evaluates arguments left to right, so the first int read becomes errType,
                // matching the proxy's write order.
                onTaskEnd(data.readInt(), data.readInt());
                reply.writeNoException();
                return true;
            } else if (code != IBinder.INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements TaskWrapper {
            /**
             * Shared by all TaskWrapper proxies and set only through Stub.setDefaultImpl.
             */
            public static TaskWrapper sDefaultImpl;
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public Bundle getProperties() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Falls back to the default only when transact returns false and a default
                    // exists. Otherwise readException rethrows any remote exception before the
                    // result is read.
                    if (!this.mRemote.transact(Stub.TRANSACTION_getProperties, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getProperties();
                    }
                    reply.readException();
                    // Reads the presence flag first: 0 yields null, otherwise the Bundle is
                    // rebuilt from the rest of the reply.
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public byte[] req2buf() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_req2buf, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().req2buf();
                    }
                    reply.readException();
                    // Returns null when the Stub wrote a null array, and otherwise a new array
                    // copied from the reply.
                    return reply.createByteArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int buf2resp(byte[] buffer, int arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeByteArray(buffer);
                    data.writeInt(arg);
                    // On fallback the original buffer and arg go straight to the default
                    // implementation, and the parcel written above is only recycled.
                    if (!this.mRemote.transact(Stub.TRANSACTION_buf2resp, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().buf2resp(buffer, arg);
                    }
                    reply.readException();
                    // The single int is the implementation's buf2resp result, written by the Stub
                    // right after the no-exception marker.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onTaskStart() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Only a false transact with a registered default reroutes the call. Otherwise
                    // readException surfaces any exception the implementation raised.
                    if (this.mRemote.transact(Stub.TRANSACTION_onTaskStart, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onTaskStart();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onTaskEnd(int errType, int errCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Write order (errType, then errCode) must match the Stub's read order.
                    data.writeInt(errType);
                    data.writeInt(errCode);
                    // On fallback the default receives the original errType and errCode rather
                    // than anything read back from the parcel.
                    if (this.mRemote.transact(Stub.TRANSACTION_onTaskEnd, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onTaskEnd(errType, errCode);
                    }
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

    /**
     * Returns 0 from buf2resp and null from getProperties, req2buf and asBinder, and ignores both
     * notices. It can therefore act as a do-nothing implementation, for example as the registered
     * default.
     */
    public static class Default implements TaskWrapper {
        @Override // com.valdanor.basiccomponent.titan.aidl.TaskWrapper
        public int buf2resp(byte[] buffer, int arg) throws RemoteException {
            return 0;
        }

        @Override // com.valdanor.basiccomponent.titan.aidl.TaskWrapper
        public Bundle getProperties() throws RemoteException {
            return null;
        }

        @Override // com.valdanor.basiccomponent.titan.aidl.TaskWrapper
        public void onTaskEnd(int errType, int errCode) throws RemoteException {
        }

        @Override // com.valdanor.basiccomponent.titan.aidl.TaskWrapper
        public void onTaskStart() throws RemoteException {
        }

        @Override // com.valdanor.basiccomponent.titan.aidl.TaskWrapper
        public byte[] req2buf() throws RemoteException {
            return null;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
