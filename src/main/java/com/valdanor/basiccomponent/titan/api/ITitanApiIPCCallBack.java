/*
 * Defines a Binder callback with one call, onResponse, which carries an int code, a string
 * message, an optional TitanApiResponse and a second int. Stub.onTransact reads these values from
 * the parcel in the order Proxy.onResponse writes them and calls the subclass's onResponse. The
 * reply carries only the exception header. asInterface picks the local Stub or a new Proxy, and
 * Proxy falls back to a one-time default implementation when transact returns false.
 */
package com.valdanor.basiccomponent.titan.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITitanApiIPCCallBack extends IInterface {
    void onResponse(int code, String msg, TitanApiResponse response, int extra) throws RemoteException;

    /**
     * No-op callback with no binder, suitable as the fallback implementation.
     */
    public static class Default implements ITitanApiIPCCallBack {
        public Default() {
        }

        public void onResponse(int code, String msg, TitanApiResponse response, int extra) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }

    public abstract static class Stub extends Binder implements ITitanApiIPCCallBack {
        private static final String DESCRIPTOR = "com.valdanor.basiccomponent.titan.api.ITitanApiIPCCallBack";
        public static final int TRANSACTION_onResponse = 1;

        public Stub() {
            this.attachInterface(this, "com.valdanor.basiccomponent.titan.api.ITitanApiIPCCallBack");
        }

        /**
         * Returns null for a null binder, the object itself when it is local, and otherwise a
         * Proxy around the remote binder.
         */
        public static ITitanApiIPCCallBack asInterface(IBinder binder) {
            if(binder == null) {
                return null;
            } else {
                IInterface local = binder.queryLocalInterface("com.valdanor.basiccomponent.titan.api.ITitanApiIPCCallBack");
                return local != null && local instanceof ITitanApiIPCCallBack?(ITitanApiIPCCallBack)local:new Proxy(binder);
            }
        }

        public static ITitanApiIPCCallBack getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Installs the fallback at most once: null is refused with false, and any call after a
         * successful one throws.
         */
        public static boolean setDefaultImpl(ITitanApiIPCCallBack impl) {
            if(Proxy.sDefaultImpl == null) {
                if(impl != null) {
                    Proxy.sDefaultImpl = impl;
                    return true;
                } else {
                    return false;
                }
            } else {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
        }

        /**
         * Handles code 1 (onResponse) and INTERFACE_TRANSACTION. Every other code goes to Binder's
         * default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if(code != TRANSACTION_onResponse) {
                if(code != IBinder.INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                } else {
                    reply.writeString("com.valdanor.basiccomponent.titan.api.ITitanApiIPCCallBack");
                    return true;
                }
            } else {
                data.enforceInterface("com.valdanor.basiccomponent.titan.api.ITitanApiIPCCallBack");
                int responseCode = data.readInt();
                String msg = data.readString();
                TitanApiResponse response;
                // A nonzero flag means a TitanApiResponse was written next, and 0 gives null. This
                // must match Proxy's 1/0 marker.
                if(data.readInt() != 0) {
                    response = TitanApiResponse.CREATOR.createFromParcel(data);
                } else {
                    response = null;
                }

                // The last readInt is evaluated only here, after the response body has been read,
                // which matches Proxy writing extra after the response.
                this.onResponse(responseCode, msg, response, data.readInt());
                reply.writeNoException();
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements ITitanApiIPCCallBack {
            /**
             * Static fallback shared by all Proxy instances of this callback.
             */
            public static ITitanApiIPCCallBack sDefaultImpl;
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.valdanor.basiccomponent.titan.api.ITitanApiIPCCallBack";
            }

            public void onResponse(int code, String msg, TitanApiResponse response, int extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.valdanor.basiccomponent.titan.api.ITitanApiIPCCallBack");
                    data.writeInt(code);
                    data.writeString(msg);
                    // The marker int tells Stub whether a TitanApiResponse body follows, so a null
                    // response still keeps the fields in line.
                    if(response != null) {
                        data.writeInt(1);
                        response.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    data.writeInt(extra);
                    // When transact fails and a fallback exists, the fallback gets the same four
                    // arguments. Otherwise readException rethrows any exception the remote side
                    // reported.
                    if(!this.mRemote.transact(Stub.TRANSACTION_onResponse, data, reply, 0) && ITitanApiIPCCallBack.Stub.getDefaultImpl() != null) {
                        ITitanApiIPCCallBack.Stub.getDefaultImpl().onResponse(code, msg, response, extra);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }
        }
    }
}
