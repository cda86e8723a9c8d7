/*
 * Defines a Binder interface with three calls: handle and handlePushProfile each pass one string,
 * and handleTitanTask passes three maps, a string and a long. Stub.onTransact sends transaction
 * codes 1, 2 and 3 to the matching abstract method. Proxy writes each call's arguments in the
 * order Stub reads them. handleTitanTask works as in/out: Stub writes the three maps back after
 * the handler runs, and Proxy reads them into the caller's own map objects, so the receiver's
 * changes show up on the calling side. As in the other Binder interfaces, Proxy falls back to a
 * static default implementation, set once, when transact returns false.
 */
package com.valdanor.basiccomponent.titan.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface TitanTaskInfoHandler extends IInterface {
    void handle(String info) throws RemoteException;

    void handlePushProfile(String profile) throws RemoteException;

    void handleTitanTask(Map taskMap, Map extraMap, Map resultMap, String info, long time) throws RemoteException;

    /**
     * Implementation whose three methods do nothing and that has no binder. It suits the fallback
     * slot.
     */
    public static class Default implements TitanTaskInfoHandler {
        public Default() {
        }

        public void handle(String info) throws RemoteException {
        }

        public void handlePushProfile(String profile) throws RemoteException {
        }

        public void handleTitanTask(Map taskMap, Map extraMap, Map resultMap, String info, long time) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }

    public abstract static class Stub extends Binder implements TitanTaskInfoHandler {
        private static final String DESCRIPTOR = "com.valdanor.basiccomponent.titan.aidl.TitanTaskInfoHandler";
        public static final int TRANSACTION_handle = 1;
        public static final int TRANSACTION_handlePushProfile = 2;
        public static final int TRANSACTION_handleTitanTask = 3;

        public Stub() {
            this.attachInterface(this, "com.valdanor.basiccomponent.titan.aidl.TitanTaskInfoHandler");
        }

        /**
         * Same lookup as the other Binder interfaces: a null binder gives null, an object in the
         * same process is used as is, and a remote binder is wrapped in a Proxy.
         */
        public static TitanTaskInfoHandler asInterface(IBinder binder) {
            if(binder == null) {
                return null;
            } else {
                IInterface local = binder.queryLocalInterface("com.valdanor.basiccomponent.titan.aidl.TitanTaskInfoHandler");
                return local != null && local instanceof TitanTaskInfoHandler?(TitanTaskInfoHandler)local:new Proxy(binder);
            }
        }

        public static TitanTaskInfoHandler getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Stores the fallback only once: null returns false and leaves the slot empty, and a
         * second call after a successful one throws IllegalStateException.
         */
        public static boolean setDefaultImpl(TitanTaskInfoHandler impl) {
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
         * Checks the codes in turn as 1, 2, 3, then INTERFACE_TRANSACTION, which answers with the
         * descriptor. Any other code goes to Binder's own handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if(code != TRANSACTION_handle) {
                if(code != TRANSACTION_handlePushProfile) {
                    if(code != TRANSACTION_handleTitanTask) {
                        if(code != IBinder.INTERFACE_TRANSACTION) {
                            return super.onTransact(code, data, reply, flags);
                        } else {
                            reply.writeString("com.valdanor.basiccomponent.titan.aidl.TitanTaskInfoHandler");
                            return true;
                        }
                    } else {
                        data.enforceInterface("com.valdanor.basiccomponent.titan.aidl.TitanTaskInfoHandler");
                        // The class loader of the concrete Stub subclass resolves any custom value
                        // types stored in the incoming maps.
                        ClassLoader classLoader = this.getClass().getClassLoader();
                        Map taskMap = data.readHashMap(classLoader);
                        Map extraMap = data.readHashMap(classLoader);
                        Map resultMap = data.readHashMap(classLoader);
                        // Java evaluates the arguments left to right, so readString runs before
                        // readLong, matching Proxy's writeString then writeLong. Reading them in
                        // another order would misread the parcel.
                        this.handleTitanTask(taskMap, extraMap, resultMap, data.readString(), data.readLong());
                        reply.writeNoException();
                        // The maps go back after the handler has run, in the order they were read,
                        // and after the no-exception header that Proxy's readException consumes
                        // first.
                        reply.writeMap(taskMap);
                        reply.writeMap(extraMap);
                        reply.writeMap(resultMap);
                        return true;
                    }
                } else {
                    data.enforceInterface("com.valdanor.basiccomponent.titan.aidl.TitanTaskInfoHandler");
                    // Only the string is read; the reply carries just the no-exception header.
                    this.handlePushProfile(data.readString());
                    reply.writeNoException();
                    return true;
                }
            } else {
                data.enforceInterface("com.valdanor.basiccomponent.titan.aidl.TitanTaskInfoHandler");
                this.handle(data.readString());
                reply.writeNoException();
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements TitanTaskInfoHandler {
            /**
             * A static slot shared by all Proxy instances of this interface, written by
             * Stub.setDefaultImpl.
             */
            public static TitanTaskInfoHandler sDefaultImpl;
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void handle(String info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.valdanor.basiccomponent.titan.aidl.TitanTaskInfoHandler");
                    data.writeString(info);
                    // The fallback runs only when transact returns false and a default exists.
                    // Otherwise the reply is checked, and a remote exception is rethrown in this
                    // process.
                    if(!this.mRemote.transact(Stub.TRANSACTION_handle, data, reply, 0) && TitanTaskInfoHandler.Stub.getDefaultImpl() != null) {
                        TitanTaskInfoHandler.Stub.getDefaultImpl().handle(info);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public void handlePushProfile(String profile) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.valdanor.basiccomponent.titan.aidl.TitanTaskInfoHandler");
                    data.writeString(profile);
                    // Same fallback rule as handle, for transaction code 2.
                    if(!this.mRemote.transact(Stub.TRANSACTION_handlePushProfile, data, reply, 0) && TitanTaskInfoHandler.Stub.getDefaultImpl() != null) {
                        TitanTaskInfoHandler.Stub.getDefaultImpl().handlePushProfile(profile);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public void handleTitanTask(Map taskMap, Map extraMap, Map resultMap, String info, long time) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.valdanor.basiccomponent.titan.aidl.TitanTaskInfoHandler");
                    data.writeMap(taskMap);
                    data.writeMap(extraMap);
                    data.writeMap(resultMap);
                    data.writeString(info);
                    data.writeLong(time);
                    // The three maps are written with writeMap before the string and the long, the
                    // order Stub's readHashMap calls expect.
                    boolean transacted = this.mRemote.transact(Stub.TRANSACTION_handleTitanTask, data, reply, 0);
                    if(!transacted && TitanTaskInfoHandler.Stub.getDefaultImpl() != null) {
                        TitanTaskInfoHandler.Stub.getDefaultImpl().handleTitanTask(taskMap, extraMap, resultMap, info, time);
                    } else {
                        // The reply holds an exception header first, then the three maps. They are
                        // read in that order into the caller's maps.
                        reply.readException();
                        ClassLoader classLoader = this.getClass().getClassLoader();
                        // Entries from the reply are put into the map objects the caller passed
                        // in, not into new maps.
                        reply.readMap(taskMap, classLoader);
                        reply.readMap(extraMap, classLoader);
                        reply.readMap(resultMap, classLoader);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            /**
             * Returns the same descriptor that every call writes as its interface token.
             */
            public String getInterfaceDescriptor() {
                return "com.valdanor.basiccomponent.titan.aidl.TitanTaskInfoHandler";
            }
        }
    }
}
