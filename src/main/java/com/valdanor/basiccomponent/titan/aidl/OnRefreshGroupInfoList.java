/*
 * Carries a notification with no arguments and no result, OnRefreshMulticastGroupList, across a
 * Binder boundary. asInterface returns the local Stub in-process, or a Proxy over a remote
 * IBinder. The Proxy sends only the interface token, and the Stub's onTransact checks it, invokes
 * the implementation and writes an empty success reply. A default implementation registered once
 * in Proxy.sDefaultImpl receives the call when transact returns false, and Default does nothing.
 */
package com.valdanor.basiccomponent.titan.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OnRefreshGroupInfoList extends IInterface {
    void OnRefreshMulticastGroupList() throws RemoteException;

    public static abstract class Stub extends Binder implements OnRefreshGroupInfoList {
        private static final String DESCRIPTOR = "com.valdanor.basiccomponent.titan.aidl.OnRefreshGroupInfoList";

        public static final int TRANSACTION_OnRefreshMulticastGroupList = 1;

        public static OnRefreshGroupInfoList getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * The already-set check comes before the null check, so a second call throws even with
         * null. A null argument on first use returns false and leaves the default unset.
         */
        public static boolean setDefaultImpl(OnRefreshGroupInfoList onRefreshGroupInfoList) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (onRefreshGroupInfoList == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = onRefreshGroupInfoList;
                return true;
            }
        }

        public Stub() {
            // Makes this object discoverable through queryLocalInterface, so same-process callers
            // use it directly.
            attachInterface(this, DESCRIPTOR);
        }

        public static OnRefreshGroupInfoList asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // Anything other than a local OnRefreshGroupInfoList is wrapped in a Proxy that
            // forwards over the binder.
            return (localInterface == null || !(localInterface instanceof OnRefreshGroupInfoList)) ? new Proxy(binder) : (OnRefreshGroupInfoList) localInterface;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_OnRefreshMulticastGroupList) {
                if (code != IBinder.INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Rejects a transaction whose interface token is not DESCRIPTOR before calling the
            // implementation.
            data.enforceInterface(DESCRIPTOR);
            OnRefreshMulticastGroupList();
            // The reply holds only the no-exception marker, which the Proxy's readException
            // consumes.
            reply.writeNoException();
            return true;
        }

        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements OnRefreshGroupInfoList {
            public static OnRefreshGroupInfoList sDefaultImpl;
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public void OnRefreshMulticastGroupList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Flags 0 make this a blocking call that waits for the reply. The reply is
                    // read when transact returns true or when no default exists. Only a false
                    // result with a registered default diverts the call locally.
                    if (this.mRemote.transact(Stub.TRANSACTION_OnRefreshMulticastGroupList, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().OnRefreshMulticastGroupList();
                    }
                } finally {
                    // Recycling in finally returns the pooled parcels even when readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public IBinder asBinder() {
                return this.mRemote;
            }
        }
    }

    public static class Default implements OnRefreshGroupInfoList {
        @Override // com.valdanor.basiccomponent.titan.aidl.OnRefreshGroupInfoList
        public void OnRefreshMulticastGroupList() throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
