/*
 * Defines a Binder interface with one call, onRecvNew, which takes an int and a TitanPushBizInfo
 * and returns a boolean. Stub is the receiving side: onTransact unpacks the parcel and passes the
 * values to the subclass's onRecvNew. Proxy is the calling side and writes the arguments in the
 * same order Stub reads them. asInterface gives back the local Stub when the binder lives in the
 * same process, and otherwise wraps it in a Proxy. If transact returns false, Proxy hands the call
 * to a process-wide default implementation, which can be installed once through setDefaultImpl.
 */
package com.valdanor.basiccomponent.titan.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanPushBizInfo;

public interface TitanPushMessageFilter extends IInterface {
    boolean onRecvNew(int bizType, TitanPushBizInfo info) throws RemoteException;

    /**
     * No-op implementation that always answers false and has no binder, so it can be installed as
     * the fallback through setDefaultImpl.
     */
    public static class Default implements TitanPushMessageFilter {
        public Default() {
        }

        public boolean onRecvNew(int bizType, TitanPushBizInfo info) throws RemoteException {
            return false;
        }

        public IBinder asBinder() {
            return null;
        }
    }

    public abstract static class Stub extends Binder implements TitanPushMessageFilter {
        private static final String DESCRIPTOR = "com.valdanor.basiccomponent.titan.aidl.TitanPushMessageFilter";
        public static final int TRANSACTION_onRecvNew = 1;

        public Stub() {
            this.attachInterface(this, "com.valdanor.basiccomponent.titan.aidl.TitanPushMessageFilter");
        }

        /**
         * A null binder yields null. queryLocalInterface finds the Stub itself when caller and
         * callee share a process, so the call skips parceling; any other binder is wrapped in a
         * new Proxy.
         */
        public static TitanPushMessageFilter asInterface(IBinder binder) {
            if(binder == null) {
                return null;
            } else {
                IInterface local = binder.queryLocalInterface("com.valdanor.basiccomponent.titan.aidl.TitanPushMessageFilter");
                return local != null && local instanceof TitanPushMessageFilter?(TitanPushMessageFilter)local:new Proxy(binder);
            }
        }

        public static TitanPushMessageFilter getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * One-shot setter. A null argument returns false and stores nothing, so a later call can
         * still succeed. Once a value is stored, any further call throws, whatever its argument.
         */
        public static boolean setDefaultImpl(TitanPushMessageFilter impl) {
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
         * Only code TRANSACTION_onRecvNew is handled here. INTERFACE_TRANSACTION replies with the
         * descriptor string, and every other code goes to Binder's default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if(code != TRANSACTION_onRecvNew) {
                if(code != IBinder.INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                } else {
                    reply.writeString("com.valdanor.basiccomponent.titan.aidl.TitanPushMessageFilter");
                    return true;
                }
            } else {
                // Checks the token the Proxy wrote with writeInterfaceToken before any argument is
                // read, so the two sides must use the same descriptor string.
                data.enforceInterface("com.valdanor.basiccomponent.titan.aidl.TitanPushMessageFilter");
                int bizType = data.readInt();
                TitanPushBizInfo info;
                // A presence flag comes before the parcelable: nonzero means a TitanPushBizInfo
                // follows, and 0 stands for a null argument, matching Proxy's 1/0 write.
                if(data.readInt() != 0) {
                    info = TitanPushBizInfo.CREATOR.createFromParcel(data);
                } else {
                    info = null;
                }
                boolean result = this.onRecvNew(bizType, info);

                reply.writeNoException();
                // The boolean crosses as an int. Proxy turns any nonzero value back into true.
                reply.writeInt(result ? 1 : 0);
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements TitanPushMessageFilter {
            /**
             * Static, so one fallback is shared by every Proxy of this interface in the process.
             */
            public static TitanPushMessageFilter sDefaultImpl;
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.valdanor.basiccomponent.titan.aidl.TitanPushMessageFilter";
            }

            public boolean onRecvNew(int bizType, TitanPushBizInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean result;
                try {
                    boolean defaultResult = false;
                    data.writeInterfaceToken("com.valdanor.basiccomponent.titan.aidl.TitanPushMessageFilter");
                    data.writeInt(bizType);
                    if(info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    IBinder remote = this.mRemote;
                    boolean received = false;
                    // When transact reports false and a default is installed, the default's answer
                    // is returned at once, and the finally block still recycles both parcels. With
                    // no default installed, the code goes on and reads the reply.
                    if(!remote.transact(Stub.TRANSACTION_onRecvNew, data, reply, 0) && TitanPushMessageFilter.Stub.getDefaultImpl() != null) {
                        received = TitanPushMessageFilter.Stub.getDefaultImpl().onRecvNew(bizType, info);
                        return received;
                    }

                    reply.readException();
                    int replyValue = reply.readInt();
                    // Starts from false and flips only on a nonzero reply: 1 gives true, 0 gives
                    // false.
                    received = defaultResult;
                    if(replyValue != 0) {
                        received = true;
                    }

                    result = received;
                } finally {
                    // Recycling in finally hands both parcels back to the pool even when
                    // readException throws a remote exception.
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }
        }
    }
}
