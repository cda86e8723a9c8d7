package com.valdanor.basiccomponent.titan.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.valdanor.basiccomponent.titan.api.ITitanApiIPCCallBack;
import com.valdanor.basiccomponent.titan.api.TitanApiRequest;
import com.valdanor.basiccomponent.titan.jni.DataStructure.MulticastGroupInfo;
import com.valdanor.pinduoduo.titan.ConnectStatusListener;

import java.util.Map;

/**
 * The long-link service's binder interface, which ServiceStub implements in the process that runs
 * Titan and the other processes reach through {@link Stub#asInterface}. Callers register their
 * filters and listeners under their process name, so a second registration from a process replaces
 * the first.
 */
public interface TitanService extends IInterface {
    /**
     * Each method's transaction code is its position in the list below, so adding, removing or
     * reordering methods changes the codes.
     */
    String GetDowngradeKeyList() throws RemoteException;

    void MulticastEnterGroup(int bizType, String groupId, boolean sync) throws RemoteException;

    void MulticastLeaveGroup(int bizType, String groupId) throws RemoteException;

    void OnHostCnameChange(String host, String cname, boolean isLongLink) throws RemoteException;

    void OnHostCnameMapChange(Map map, boolean isLongLink) throws RemoteException;

    void OnSuspendWake(long wakeupTimeMs) throws RemoteException;

    void SetDowngradeConfig(TitanDowngradeConfig config) throws RemoteException;

    void SetForceIpv6(boolean isForceIpv6) throws RemoteException;

    void SetHostDebugIpConfig(String host, int[] ports, String[] ips, boolean isLongLink) throws RemoteException;

    void SetHostIpConfig(String host, int[] ports, String[] ips, boolean isLongLink) throws RemoteException;

    void SetMulticastGroupList(MulticastGroupInfo[] infoList) throws RemoteException;

    void cancelTask(long taskId) throws RemoteException;

    void confirmPush(int bizType, String msgId, String fullMsg) throws RemoteException;

    void initConfig(TitanNetworkConfig networkConfig, TitanDowngradeConfig downgradeConfig) throws RemoteException;

    void makesureLongLinkConnected() throws RemoteException;

    void onAppInfoChange() throws RemoteException;

    void onChangeCustomHeaders(Map headers) throws RemoteException;

    void registerConnectionStatusChangeListener(TitanConnectionStatusChangeListener listener, String procName) throws RemoteException;

    void registerCustomHeaderFilter(TitanCustomHeadersFilter filter, String procName) throws RemoteException;

    void registerMultiConnectStatusListener(ConnectStatusListener listener, String procName) throws RemoteException;

    void registerMultiMessageFilter(TitanMulticastMsgFilter filter, String procName) throws RemoteException;

    void registerPushMessageFilter(TitanPushMessageFilter filter, String procName) throws RemoteException;

    void registerTaskInfoHandler(TitanTaskInfoHandler handler, String procMark) throws RemoteException;

    void reportAppEvent(int eventType, int bizType, String extraInfo) throws RemoteException;

    void setForeground(int state) throws RemoteException;

    void setGetDowngradeConfigInterface(GetDowngradeConfigInterface getDowngradeConfigInterface) throws RemoteException;

    void setOnRefreshGroupInfoList(OnRefreshGroupInfoList refreshGroupInfoList) throws RemoteException;

    void setPushLogOpen(boolean isOpen) throws RemoteException;

    long startApi(TitanApiRequest request, ITitanApiIPCCallBack callBack, String sourceProcess) throws RemoteException;

    void unRegisterMultiConnectStatusListener(String procName) throws RemoteException;

    void unregisterConnectionStatusChangeListener(String procName) throws RemoteException;

    void unregisterCustomHeaderFilter(String procName) throws RemoteException;

    void unregisterMultiMessageFilter(String procName) throws RemoteException;

    void unregisterPushMessageFilter(String procName) throws RemoteException;

    /**
     * Receiving side: unpacks each transaction into a call of the method it names.
     */
    abstract class Stub extends Binder implements TitanService {
        /**
         * The proxy writes this as the interface token and the stub checks it; it is also the key
         * queryLocalInterface looks up, so both processes must use the same string.
         */
        private static final String DESCRIPTOR = "com.valdanor.basiccomponent.titan.aidl.TitanService";
        /**
         * Codes follow the alphabetical order of the methods. Both processes must be built with
         * the same numbering: a method inserted here shifts every later code, and a mismatched
         * build then calls the wrong method.
         */
        static final int TRANSACTION_GetDowngradeKeyList = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_MulticastEnterGroup = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_MulticastLeaveGroup = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_OnHostCnameChange = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_OnHostCnameMapChange = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_OnSuspendWake = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_SetDowngradeConfig = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_SetForceIpv6 = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_SetHostDebugIpConfig = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_SetHostIpConfig = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_SetMulticastGroupList = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_cancelTask = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_confirmPush = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_initConfig = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_makesureLongLinkConnected = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_onAppInfoChange = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_onChangeCustomHeaders = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_registerConnectionStatusChangeListener = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_registerCustomHeaderFilter = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_registerMultiConnectStatusListener = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_registerMultiMessageFilter = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_registerPushMessageFilter = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_registerTaskInfoHandler = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_reportAppEvent = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_setForeground = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_setGetDowngradeConfigInterface = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_setOnRefreshGroupInfoList = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_setPushLogOpen = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_startApi = IBinder.FIRST_CALL_TRANSACTION + 28;
        static final int TRANSACTION_unRegisterMultiConnectStatusListener = IBinder.FIRST_CALL_TRANSACTION + 29;
        static final int TRANSACTION_unregisterConnectionStatusChangeListener = IBinder.FIRST_CALL_TRANSACTION + 30;
        static final int TRANSACTION_unregisterCustomHeaderFilter = IBinder.FIRST_CALL_TRANSACTION + 31;
        static final int TRANSACTION_unregisterMultiMessageFilter = IBinder.FIRST_CALL_TRANSACTION + 32;
        /**
         * The last code is also the upper bound checked in onTransact; a method added after it
         * must move that bound.
         */
        static final int TRANSACTION_unregisterPushMessageFilter = IBinder.FIRST_CALL_TRANSACTION + 33;

        public Stub() {
            // This lets queryLocalInterface in the same process return the stub itself, skipping
            // the Parcel.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder; the stub itself when it lives in this process, else a proxy.
         */
        public static TitanService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A local stub is called directly, so maps and arrays passed to it are shared with the
            // caller rather than copied.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof TitanService) {
                return (TitanService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answered without enforceInterface, since this query carries no interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the call range, such as ping or dump, go to Binder before the token
            // check so that they do not fail it.
            if (code < IBinder.FIRST_CALL_TRANSACTION || code > TRANSACTION_unregisterPushMessageFilter) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the token is not this DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_GetDowngradeKeyList: {
                    String result = GetDowngradeKeyList();
                    // The no-exception header must come before any result; the proxy's
                    // readException reads it first.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_MulticastEnterGroup: {
                    int bizType = data.readInt();
                    String groupId = data.readString();
                    // A boolean travels as an int: the proxy writes 1 or 0, and any non-zero value
                    // reads as true.
                    boolean sync = data.readInt() != 0;
                    MulticastEnterGroup(bizType, groupId, sync);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_MulticastLeaveGroup: {
                    int bizType = data.readInt();
                    String groupId = data.readString();
                    MulticastLeaveGroup(bizType, groupId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_OnHostCnameChange: {
                    String host = data.readString();
                    String cname = data.readString();
                    boolean isLongLink = data.readInt() != 0;
                    OnHostCnameChange(host, cname, isLongLink);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_OnHostCnameMapChange: {
                    // Values are resolved through this class's loader and must be types Parcel can
                    // write; a map sent as null arrives as null.
                    Map map = data.readHashMap(getClass().getClassLoader());
                    boolean isLongLink = data.readInt() != 0;
                    OnHostCnameMapChange(map, isLongLink);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_OnSuspendWake: {
                    OnSuspendWake(data.readLong());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_SetDowngradeConfig: {
                    // The presence flag comes before the body, matching writeParcelable; a 0 flag
                    // gives a null config.
                    SetDowngradeConfig(data.readInt() != 0 ? TitanDowngradeConfig.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_SetForceIpv6: {
                    SetForceIpv6(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_SetHostDebugIpConfig: {
                    String host = data.readString();
                    // The arrays are read in the same order the proxy wrote them, and a null array
                    // arrives as null.
                    int[] ports = data.createIntArray();
                    String[] ips = data.createStringArray();
                    boolean isLongLink = data.readInt() != 0;
                    SetHostDebugIpConfig(host, ports, ips, isLongLink);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_SetHostIpConfig: {
                    String host = data.readString();
                    int[] ports = data.createIntArray();
                    String[] ips = data.createStringArray();
                    boolean isLongLink = data.readInt() != 0;
                    SetHostIpConfig(host, ports, ips, isLongLink);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_SetMulticastGroupList: {
                    // A null array sent by the proxy arrives as null.
                    SetMulticastGroupList(data.createTypedArray(MulticastGroupInfo.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelTask: {
                    cancelTask(data.readLong());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_confirmPush: {
                    int bizType = data.readInt();
                    String msgId = data.readString();
                    String fullMsg = data.readString();
                    confirmPush(bizType, msgId, fullMsg);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_initConfig: {
                    // Two flag-and-body pairs, read in the order the proxy wrote them.
                    TitanNetworkConfig networkConfig = data.readInt() != 0 ? TitanNetworkConfig.CREATOR.createFromParcel(data) : null;
                    TitanDowngradeConfig downgradeConfig = data.readInt() != 0 ? TitanDowngradeConfig.CREATOR.createFromParcel(data) : null;
                    initConfig(networkConfig, downgradeConfig);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_makesureLongLinkConnected: {
                    makesureLongLinkConnected();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAppInfoChange: {
                    onAppInfoChange();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onChangeCustomHeaders: {
                    Map headers = data.readHashMap(getClass().getClassLoader());
                    onChangeCustomHeaders(headers);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerConnectionStatusChangeListener: {
                    // A null binder gives a null listener, which is passed on as it is.
                    TitanConnectionStatusChangeListener listener = TitanConnectionStatusChangeListener.Stub.asInterface(data.readStrongBinder());
                    String procName = data.readString();
                    registerConnectionStatusChangeListener(listener, procName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCustomHeaderFilter: {
                    TitanCustomHeadersFilter filter = TitanCustomHeadersFilter.Stub.asInterface(data.readStrongBinder());
                    String procName = data.readString();
                    registerCustomHeaderFilter(filter, procName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerMultiConnectStatusListener: {
                    ConnectStatusListener listener = ConnectStatusListener.Stub.asInterface(data.readStrongBinder());
                    String procName = data.readString();
                    registerMultiConnectStatusListener(listener, procName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerMultiMessageFilter: {
                    TitanMulticastMsgFilter filter = TitanMulticastMsgFilter.Stub.asInterface(data.readStrongBinder());
                    String procName = data.readString();
                    registerMultiMessageFilter(filter, procName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerPushMessageFilter: {
                    TitanPushMessageFilter filter = TitanPushMessageFilter.Stub.asInterface(data.readStrongBinder());
                    String procName = data.readString();
                    registerPushMessageFilter(filter, procName);
                    reply.writeNoException();
                    return true;
                }
                // This one is keyed by procMark, not procName.
                case TRANSACTION_registerTaskInfoHandler: {
                    TitanTaskInfoHandler handler = TitanTaskInfoHandler.Stub.asInterface(data.readStrongBinder());
                    String procMark = data.readString();
                    registerTaskInfoHandler(handler, procMark);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reportAppEvent: {
                    int eventType = data.readInt();
                    int bizType = data.readInt();
                    String extraInfo = data.readString();
                    reportAppEvent(eventType, bizType, extraInfo);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setForeground: {
                    setForeground(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setGetDowngradeConfigInterface: {
                    setGetDowngradeConfigInterface(GetDowngradeConfigInterface.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setOnRefreshGroupInfoList: {
                    setOnRefreshGroupInfoList(OnRefreshGroupInfoList.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPushLogOpen: {
                    setPushLogOpen(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startApi: {
                    TitanApiRequest request = data.readInt() != 0 ? TitanApiRequest.CREATOR.createFromParcel(data) : null;
                    ITitanApiIPCCallBack callBack = ITitanApiIPCCallBack.Stub.asInterface(data.readStrongBinder());
                    String sourceProcess = data.readString();
                    // The task's long goes after the no-exception header, where the proxy reads
                    // it.
                    long result = startApi(request, callBack, sourceProcess);
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_unRegisterMultiConnectStatusListener: {
                    unRegisterMultiConnectStatusListener(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterConnectionStatusChangeListener: {
                    unregisterConnectionStatusChangeListener(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCustomHeaderFilter: {
                    unregisterCustomHeaderFilter(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterMultiMessageFilter: {
                    unregisterMultiMessageFilter(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterPushMessageFilter: {
                    unregisterPushMessageFilter(data.readString());
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Calling side: each call is one transaction on the remote binder.
         */
        private static class Proxy implements TitanService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // The proxy hands out the remote binder, not itself.
                return remote;
            }

            private interface Args {
                void write(Parcel p);
            }

            /**
             * A 1 or 0 presence flag comes first, then the body; the stub reads them in that
             * order.
             */
            private static void writeParcelable(Parcel p, Parcelable value) {
                if (value != null) {
                    p.writeInt(1);
                    value.writeToParcel(p, 0);
                } else {
                    p.writeInt(0);
                }
            }

            /**
             * Sends the call and returns the reply, past the remote's exception if there was one;
             * the caller recycles it.
             */
            private Parcel call(int code, Args args) throws RemoteException {
                // Both parcels come from the pool and must be recycled exactly once.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must go first; the stub's enforceInterface checks it before
                    // reading any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    args.write(data);
                    // Flags 0 make every call synchronous: the caller's thread waits until the
                    // remote method returns.
                    remote.transact(code, data, reply, 0);
                    // Rethrows any exception the remote side wrote, before any result is read.
                    reply.readException();
                    return reply;
                } catch (RuntimeException | RemoteException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    // The data parcel is always recycled here, whether the call succeeds or fails.
                    data.recycle();
                }
            }

            @Override
            public String GetDowngradeKeyList() throws RemoteException {
                Parcel reply = call(TRANSACTION_GetDowngradeKeyList, p -> {});
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void MulticastEnterGroup(int bizType, String groupId, boolean sync) throws RemoteException {
                // Void calls recycle the reply as soon as the call returns.
                call(TRANSACTION_MulticastEnterGroup, p -> { p.writeInt(bizType); p.writeString(groupId); p.writeInt(sync ? 1 : 0); }).recycle();
            }

            @Override
            public void MulticastLeaveGroup(int bizType, String groupId) throws RemoteException {
                call(TRANSACTION_MulticastLeaveGroup, p -> { p.writeInt(bizType); p.writeString(groupId); }).recycle();
            }

            @Override
            public void OnHostCnameChange(String host, String cname, boolean isLongLink) throws RemoteException {
                call(TRANSACTION_OnHostCnameChange, p -> { p.writeString(host); p.writeString(cname); p.writeInt(isLongLink ? 1 : 0); }).recycle();
            }

            @Override
            public void OnHostCnameMapChange(Map map, boolean isLongLink) throws RemoteException {
                // Map values must be types Parcel can write; otherwise writeMap throws and call
                // recycles both parcels.
                call(TRANSACTION_OnHostCnameMapChange, p -> { p.writeMap(map); p.writeInt(isLongLink ? 1 : 0); }).recycle();
            }

            @Override
            public void OnSuspendWake(long wakeupTimeMs) throws RemoteException {
                call(TRANSACTION_OnSuspendWake, p -> { p.writeLong(wakeupTimeMs); }).recycle();
            }

            @Override
            public void SetDowngradeConfig(TitanDowngradeConfig config) throws RemoteException {
                call(TRANSACTION_SetDowngradeConfig, p -> { writeParcelable(p, config); }).recycle();
            }

            @Override
            public void SetForceIpv6(boolean isForceIpv6) throws RemoteException {
                call(TRANSACTION_SetForceIpv6, p -> { p.writeInt(isForceIpv6 ? 1 : 0); }).recycle();
            }

            @Override
            public void SetHostDebugIpConfig(String host, int[] ports, String[] ips, boolean isLongLink) throws RemoteException {
                call(TRANSACTION_SetHostDebugIpConfig, p -> { p.writeString(host); p.writeIntArray(ports); p.writeStringArray(ips); p.writeInt(isLongLink ? 1 : 0); }).recycle();
            }

            @Override
            public void SetHostIpConfig(String host, int[] ports, String[] ips, boolean isLongLink) throws RemoteException {
                call(TRANSACTION_SetHostIpConfig, p -> { p.writeString(host); p.writeIntArray(ports); p.writeStringArray(ips); p.writeInt(isLongLink ? 1 : 0); }).recycle();
            }

            @Override
            public void SetMulticastGroupList(MulticastGroupInfo[] infoList) throws RemoteException {
                call(TRANSACTION_SetMulticastGroupList, p -> { p.writeTypedArray(infoList, 0); }).recycle();
            }

            @Override
            public void cancelTask(long taskId) throws RemoteException {
                call(TRANSACTION_cancelTask, p -> { p.writeLong(taskId); }).recycle();
            }

            @Override
            public void confirmPush(int bizType, String msgId, String fullMsg) throws RemoteException {
                call(TRANSACTION_confirmPush, p -> { p.writeInt(bizType); p.writeString(msgId); p.writeString(fullMsg); }).recycle();
            }

            @Override
            public void initConfig(TitanNetworkConfig networkConfig, TitanDowngradeConfig downgradeConfig) throws RemoteException {
                call(TRANSACTION_initConfig, p -> { writeParcelable(p, networkConfig); writeParcelable(p, downgradeConfig); }).recycle();
            }

            @Override
            public void makesureLongLinkConnected() throws RemoteException {
                call(TRANSACTION_makesureLongLinkConnected, p -> {}).recycle();
            }

            @Override
            public void onAppInfoChange() throws RemoteException {
                call(TRANSACTION_onAppInfoChange, p -> {}).recycle();
            }

            @Override
            public void onChangeCustomHeaders(Map headers) throws RemoteException {
                call(TRANSACTION_onChangeCustomHeaders, p -> { p.writeMap(headers); }).recycle();
            }

            @Override
            public void registerConnectionStatusChangeListener(TitanConnectionStatusChangeListener listener, String procName) throws RemoteException {
                // A null listener is sent as a null binder.
                call(TRANSACTION_registerConnectionStatusChangeListener, p -> { p.writeStrongBinder(listener != null ? listener.asBinder() : null); p.writeString(procName); }).recycle();
            }

            @Override
            public void registerCustomHeaderFilter(TitanCustomHeadersFilter filter, String procName) throws RemoteException {
                call(TRANSACTION_registerCustomHeaderFilter, p -> { p.writeStrongBinder(filter != null ? filter.asBinder() : null); p.writeString(procName); }).recycle();
            }

            @Override
            public void registerMultiConnectStatusListener(ConnectStatusListener listener, String procName) throws RemoteException {
                call(TRANSACTION_registerMultiConnectStatusListener, p -> { p.writeStrongBinder(listener != null ? listener.asBinder() : null); p.writeString(procName); }).recycle();
            }

            @Override
            public void registerMultiMessageFilter(TitanMulticastMsgFilter filter, String procName) throws RemoteException {
                call(TRANSACTION_registerMultiMessageFilter, p -> { p.writeStrongBinder(filter != null ? filter.asBinder() : null); p.writeString(procName); }).recycle();
            }

            @Override
            public void registerPushMessageFilter(TitanPushMessageFilter filter, String procName) throws RemoteException {
                call(TRANSACTION_registerPushMessageFilter, p -> { p.writeStrongBinder(filter != null ? filter.asBinder() : null); p.writeString(procName); }).recycle();
            }

            @Override
            public void registerTaskInfoHandler(TitanTaskInfoHandler handler, String procMark) throws RemoteException {
                call(TRANSACTION_registerTaskInfoHandler, p -> { p.writeStrongBinder(handler != null ? handler.asBinder() : null); p.writeString(procMark); }).recycle();
            }

            @Override
            public void reportAppEvent(int eventType, int bizType, String extraInfo) throws RemoteException {
                call(TRANSACTION_reportAppEvent, p -> { p.writeInt(eventType); p.writeInt(bizType); p.writeString(extraInfo); }).recycle();
            }

            @Override
            public void setForeground(int state) throws RemoteException {
                call(TRANSACTION_setForeground, p -> { p.writeInt(state); }).recycle();
            }

            @Override
            public void setGetDowngradeConfigInterface(GetDowngradeConfigInterface getDowngradeConfigInterface) throws RemoteException {
                call(TRANSACTION_setGetDowngradeConfigInterface, p -> { p.writeStrongBinder(getDowngradeConfigInterface != null ? getDowngradeConfigInterface.asBinder() : null); }).recycle();
            }

            @Override
            public void setOnRefreshGroupInfoList(OnRefreshGroupInfoList refreshGroupInfoList) throws RemoteException {
                call(TRANSACTION_setOnRefreshGroupInfoList, p -> { p.writeStrongBinder(refreshGroupInfoList != null ? refreshGroupInfoList.asBinder() : null); }).recycle();
            }

            @Override
            public void setPushLogOpen(boolean isOpen) throws RemoteException {
                call(TRANSACTION_setPushLogOpen, p -> { p.writeInt(isOpen ? 1 : 0); }).recycle();
            }

            @Override
            public long startApi(TitanApiRequest request, ITitanApiIPCCallBack callBack, String sourceProcess) throws RemoteException {
                // The write order (request flag and body, callback binder, process name) must
                // mirror the reads in onTransact.
                Parcel reply = call(TRANSACTION_startApi, p -> { writeParcelable(p, request); p.writeStrongBinder(callBack != null ? callBack.asBinder() : null); p.writeString(sourceProcess); });
                try {
                    // The long written after the no-exception header.
                    return reply.readLong();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void unRegisterMultiConnectStatusListener(String procName) throws RemoteException {
                call(TRANSACTION_unRegisterMultiConnectStatusListener, p -> { p.writeString(procName); }).recycle();
            }

            @Override
            public void unregisterConnectionStatusChangeListener(String procName) throws RemoteException {
                call(TRANSACTION_unregisterConnectionStatusChangeListener, p -> { p.writeString(procName); }).recycle();
            }

            @Override
            public void unregisterCustomHeaderFilter(String procName) throws RemoteException {
                call(TRANSACTION_unregisterCustomHeaderFilter, p -> { p.writeString(procName); }).recycle();
            }

            @Override
            public void unregisterMultiMessageFilter(String procName) throws RemoteException {
                call(TRANSACTION_unregisterMultiMessageFilter, p -> { p.writeString(procName); }).recycle();
            }

            @Override
            public void unregisterPushMessageFilter(String procName) throws RemoteException {
                call(TRANSACTION_unregisterPushMessageFilter, p -> { p.writeString(procName); }).recycle();
            }
        }
    }
}
