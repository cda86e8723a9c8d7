/*
 * Defines a Binder IPC contract with a single call, onRecvTitanMulticastMsg, which hands an app
 * id, a string and an optional multicast message to a filter and returns a boolean. Callers get
 * either the same-process object or a Proxy through asInterface. The Proxy writes the interface
 * token, the int, the string, a presence marker and then the message, and sends transaction code
 * 1. Stub.onTransact checks the token, reads the fields back in that order, calls the
 * implementation and replies with the result as an int. A default implementation, set once for the
 * process, answers only when the transaction reports that the code was not handled.
 */
package com.valdanor.basiccomponent.titan.aidl;

public interface TitanMulticastMsgFilter extends android.os.IInterface
{

    boolean onRecvTitanMulticastMsg(int appId, java.lang.String tag, com.valdanor.basiccomponent.titan.jni.DataStructure.TitanMulticastMsg msg) throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements TitanMulticastMsgFilter
    {
        private static final java.lang.String DESCRIPTOR = "com.valdanor.basiccomponent.titan.aidl.TitanMulticastMsgFilter";
        /**
         * Proxy and Stub.onTransact both use this code to route the call, so the two must match.
         */
        public static final int TRANSACTION_onRecvTitanMulticastMsg = 1;

        public Stub()
        {
            // Registering under DESCRIPTOR makes queryLocalInterface return this object for
            // in-process callers.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static TitanMulticastMsgFilter asInterface(android.os.IBinder obj)
        {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof TitanMulticastMsgFilter))) {
                return ((TitanMulticastMsgFilter) iin);
            }
            return new Stub.Proxy(obj);
        }

        public static TitanMulticastMsgFilter getDefaultImpl()
        {
            return Stub.Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(TitanMulticastMsgFilter impl)
        {
            // Throws if a default is already set, whatever impl is. On a first call, a null impl
            // sets nothing and returns false.
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new java.lang.IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        @Override
        public android.os.IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onRecvTitanMulticastMsg: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    com.valdanor.basiccomponent.titan.jni.DataStructure.TitanMulticastMsg _arg2;
                    // A leading 0 means the caller passed null. A non-zero marker is followed by
                    // the message's own fields, which CREATOR reads.
                    if ((0 != data.readInt())) {
                        _arg2 = com.valdanor.basiccomponent.titan.jni.DataStructure.TitanMulticastMsg.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    boolean _result = this.onRecvTitanMulticastMsg(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    // Nothing but the result is written back, so any changes the implementation
                    // makes to msg do not reach the caller.
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements TitanMulticastMsgFilter
        {
            public static TitanMulticastMsgFilter sDefaultImpl;
            private android.os.IBinder mRemote;

            public Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder()
            {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public boolean onRecvTitanMulticastMsg(int appId, java.lang.String clientVersion, com.valdanor.basiccomponent.titan.jni.DataStructure.TitanMulticastMsg msg) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(appId);
                    _data.writeString(clientVersion);
                    // The presence int lets a null message cross the binder. For example, a null
                    // msg leaves just a 0 after the string, while a real message gets a 1 followed
                    // by its fields.
                    if ((msg != null)) {
                        _data.writeInt(1);
                        msg.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onRecvTitanMulticastMsg, _data, _reply, 0);
                    // Falls back to the local default only when transact returns false and a
                    // default was registered; otherwise the reply is parsed.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().onRecvTitanMulticastMsg(appId, clientVersion, msg);
                    }
                    // Rethrows an exception recorded by the remote side before the result int is
                    // read.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    // The parcels return to the pool on every exit path, including the
                    // default-implementation return.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * Returns false and a null binder.
     */
    public static class Default implements TitanMulticastMsgFilter
    {

        @Override
        public boolean onRecvTitanMulticastMsg(int appId, java.lang.String clientVersion, com.valdanor.basiccomponent.titan.jni.DataStructure.TitanMulticastMsg msg) throws android.os.RemoteException
        {
            return false;
        }

        @Override
        public android.os.IBinder asBinder()
        {
            return null;
        }
    }
}
