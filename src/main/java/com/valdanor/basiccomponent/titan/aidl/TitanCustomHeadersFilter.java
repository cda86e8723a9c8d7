/*
 * Defines a Binder IPC contract with a single call, onRecvCustomMaps, which passes a URL string
 * and a header map to a filter and returns a boolean. On the calling side, asInterface returns the
 * object itself when the binder lives in the same process, and otherwise wraps the binder in
 * Proxy. Proxy writes the interface token, the URL and the map into a Parcel and sends transaction
 * code 1. On the serving side, Stub.onTransact checks the token, reads the same fields in the same
 * order and calls the implementation. It then writes back the result and the map, which Proxy
 * reads into the caller's map. A process-wide default implementation can be set once, and it is
 * used only when the transaction returns false.
 */
package com.valdanor.basiccomponent.titan.aidl;

public interface TitanCustomHeadersFilter extends android.os.IInterface
{
    public static abstract class Stub extends android.os.Binder implements com.valdanor.basiccomponent.titan.aidl.TitanCustomHeadersFilter
    {
        private static final java.lang.String DESCRIPTOR = "com.valdanor.basiccomponent.titan.aidl.TitanCustomHeadersFilter";
        /**
         * Both Proxy.onRecvCustomMaps and Stub.onTransact use this code, so the two sides must
         * agree on it for the call to be dispatched.
         */
        public static final int TRANSACTION_onRecvCustomMaps = 1;

        public Stub()
        {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // find it, so in-process callers get this object rather than a Proxy.
            this.attachInterface(this, "com.valdanor.basiccomponent.titan.aidl.TitanCustomHeadersFilter");
        }

        public static com.valdanor.basiccomponent.titan.aidl.TitanCustomHeadersFilter asInterface(android.os.IBinder obj)
        {
            if ((obj == null)) {
                return null;
            }
            // A binder from the same process answers with its local interface; a remote binder
            // gives null here and falls through to a new Proxy.
            android.os.IInterface iin = obj.queryLocalInterface("com.valdanor.basiccomponent.titan.aidl.TitanCustomHeadersFilter");
            if (((iin != null) && (iin instanceof com.valdanor.basiccomponent.titan.aidl.TitanCustomHeadersFilter))) {
                return ((com.valdanor.basiccomponent.titan.aidl.TitanCustomHeadersFilter) iin);
            }
            return new com.valdanor.basiccomponent.titan.aidl.TitanCustomHeadersFilter.Stub.Proxy(obj);
        }

        public static com.valdanor.basiccomponent.titan.aidl.TitanCustomHeadersFilter getDefaultImpl()
        {
            return com.valdanor.basiccomponent.titan.aidl.TitanCustomHeadersFilter.Stub.Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(com.valdanor.basiccomponent.titan.aidl.TitanCustomHeadersFilter impl)
        {

            // Once a default is set, any later call throws, whatever impl is. A first call with a
            // null impl sets nothing and returns false.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Proxy.sDefaultImpl = impl;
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
                // INTERFACE_TRANSACTION is the framework's descriptor query; answering with the
                // descriptor tells callers which interface this binder speaks.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.valdanor.basiccomponent.titan.aidl.TitanCustomHeadersFilter");
                    return true;
                }
                case TRANSACTION_onRecvCustomMaps: {
                    // Rejects a parcel whose interface token does not match, so a caller written
                    // for another interface cannot reach this method.
                    data.enforceInterface("com.valdanor.basiccomponent.titan.aidl.TitanCustomHeadersFilter");
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.util.HashMap _arg1;
                    // This class's loader is passed so that readHashMap can rebuild any
                    // non-primitive values stored in the map.
                    _arg1 = data.readHashMap(getClass().getClassLoader());
                    boolean _result = this.onRecvCustomMaps(_arg0, _arg1);
                    reply.writeNoException();
                    // The boolean travels as an int: 1 for true and 0 for false. Proxy treats any
                    // non-zero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    // The map is sent back after the call, so changes the implementation makes to
                    // it reach the reply. The proxy reads this map back into the caller's own
                    // map.
                    reply.writeMap(_arg1);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements com.valdanor.basiccomponent.titan.aidl.TitanCustomHeadersFilter
        {
            public static com.valdanor.basiccomponent.titan.aidl.TitanCustomHeadersFilter sDefaultImpl;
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
                return "com.valdanor.basiccomponent.titan.aidl.TitanCustomHeadersFilter";
            }

            @Override
            public boolean onRecvCustomMaps(java.lang.String url, java.util.Map headers) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken("com.valdanor.basiccomponent.titan.aidl.TitanCustomHeadersFilter");
                    _data.writeString(url);
                    _data.writeMap(headers);
                    // Flags 0 make this a two-way call that blocks until the reply parcel is
                    // filled.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onRecvCustomMaps, _data, _reply, 0);
                    // transact returns false when the remote side did not handle the code. Only
                    // then, and only if a default was registered, the local default answers
                    // instead.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().onRecvCustomMaps(url, headers);
                    }
                    // Rethrows an exception recorded by the remote side. The reads must follow the
                    // order Stub wrote them: exception header, then the result int, then the map.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                    java.lang.ClassLoader cl = this.getClass().getClassLoader();
                    // Puts the returned entries into the caller's headers map without clearing it
                    // first.
                    _reply.readMap(headers, cl);
                } finally {
                    // Both parcels go back to the pool on every exit path, including the early
                    // return through the default and a thrown exception.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    boolean onRecvCustomMaps(java.lang.String url, java.util.Map headers) throws android.os.RemoteException;

    /**
     * Returns false and a null binder.
     */
    public static class Default implements com.valdanor.basiccomponent.titan.aidl.TitanCustomHeadersFilter
    {
        @Override
        public boolean onRecvCustomMaps(java.lang.String url, java.util.Map headers) throws android.os.RemoteException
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
