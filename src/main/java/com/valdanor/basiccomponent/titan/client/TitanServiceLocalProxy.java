package com.valdanor.basiccomponent.titan.client;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdanor.basiccomponent.titan.ConnectionStatusChangeListener;
import com.valdanor.basiccomponent.titan.Titan;
import com.valdanor.basiccomponent.titan.aidl.TitanDowngradeConfig;
import com.valdanor.basiccomponent.titan.aidl.TitanNetworkConfig;
import com.valdanor.basiccomponent.titan.aidl.TitanTaskInfoHandler;
import com.valdanor.basiccomponent.titan.api.ITitanApiIPCCallBack;
import com.valdanor.basiccomponent.titan.api.TitanApiRequest;
import com.valdanor.basiccomponent.titan.api.exception.InvalidParamException;
import com.valdanor.basiccomponent.titan.api.exception.TitanApiException;
import com.valdanor.basiccomponent.titan.api.exception.TitanServiceNotReadyException;
import com.valdanor.basiccomponent.titan.api.exception.TitanServiceRemoteExeption;
import com.valdanor.basiccomponent.titan.internal.TitanClientCacheInfo;
import com.valdanor.basiccomponent.titan.jni.DataStructure.ETitanAppEventType;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanMulticastMsg;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanPushBizInfo;
import com.valdanor.basiccomponent.titan.multicast.TitanMulticastDispatcher;
import com.valdanor.basiccomponent.titan.push.ITitanPushMessageStatusListener;
import com.valdanor.basiccomponent.titan.push.TitanPushDispatcher;
import com.valdanor.basiccomponent.titan.service.ServiceStub;
import com.valdanor.basiccomponent.titan.service.TitanNative;
import com.valdanor.basiccomponent.titan.status.TitanMultiConnectStatusDispather;
import com.valdanor.basiccomponent.titan.util.TitanUtil;
import com.valdanor.core.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The service proxy of the process that runs Titan: calls go straight to the service's stub, and
 * pushes, multicast messages and status changes that no other process took are dispatched to this
 * process's own handlers and listeners. Until the service exists, calls are dropped as the remote
 * proxy drops them while unbound.
 */
public class TitanServiceLocalProxy implements ITitanServiceProxy {
    private static final String TAG = "TitanServiceLocalProxy";
    /**
     * One instance per process, created when the class loads, so every caller shares the listeners
     * and flags below.
     */
    private static final TitanServiceLocalProxy INSTANCE = new TitanServiceLocalProxy();

    /**
     * A copy-on-write list, so dispatch can walk it while other threads register or unregister. A
     * listener that unregisters itself inside its callback causes no
     * ConcurrentModificationException.
     */
    private final List<ConnectionStatusChangeListener> connectionStatusChangeListeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the status callback writes it on one thread and callers read it on others.
     * destroy puts it back to unknown.
     */
    private volatile int connectStatus = Titan.LONGLINK_STATUS_UNKNOWN;
    private volatile boolean pushLogOpen = false;
    /**
     * This is never null, because the setter swaps null for PLACE_HOLDER. Callers can use it
     * without a check.
     */
    private volatile ITitanPushMessageStatusListener messageStatusListener = ITitanPushMessageStatusListener.PLACE_HOLDER;

    private TitanServiceLocalProxy() {
    }

    public static TitanServiceLocalProxy getInstance() {
        return INSTANCE;
    }

    @Nullable
    private ServiceStub stub() {
        // The stub is looked up on every call, not cached, so calls start reaching the service as
        // soon as it is created.
        ServiceStub stub = TitanNative.getInstance().getStub();
        if (stub == null) {
            Logger.w(TAG, "titan service not created");
        }
        return stub;
    }

    /**
     * Creates the native side (loading its library) unless the service did already, then hands it
     * the configs.
     */
    @Override
    public void init(@NonNull Context context, @NonNull TitanNetworkConfig config, @Nullable TitanDowngradeConfig downgradeConfig, String currentProcName) {
        Logger.i(TAG, "init in %s", currentProcName);
        // Only the application context goes on, since it outlives any activity or service context
        // passed in. When creation fails, the configs are not handed over.
        if (!TitanNative.getInstance().onCreate(context.getApplicationContext())) {
            Logger.e(TAG, "titan native create failed");
            return;
        }
        ServiceStub stub = stub();
        if (stub != null) {
            try {
                // A failure here is only logged. init gives the caller no sign of it.
                stub.initConfig(config, downgradeConfig);
            } catch (Exception e) {
                Logger.e(TAG, "initConfig e:%s", e.toString());
            }
        }
    }

    @Override
    public void setIsMainProcess(boolean isMainProcess) {
        // In this process the flag is only logged.
        Logger.i(TAG, "setIsMainProcess:%s", isMainProcess);
    }

    @Override
    public void destroy() {
        // Only the listeners and the status are reset. The native side, pushLogOpen and the
        // message status listener stay as they are.
        connectionStatusChangeListeners.clear();
        connectStatus = Titan.LONGLINK_STATUS_UNKNOWN;
        Logger.i(TAG, "proxy destroy performed");
    }

    @Override
    public long startApi(TitanApiRequest req, ITitanApiIPCCallBack cb, String extra) throws TitanApiException {
        // Parameters are checked before the stub, so a bad call reports InvalidParamException even
        // while the service is missing.
        if (req == null || cb == null) {
            throw new InvalidParamException(req == null ? "req is null." : "callback is null.");
        }
        ServiceStub stub = stub();
        if (stub == null) {
            throw new TitanServiceNotReadyException("service is null.");
        }
        try {
            // Any failure inside the service reaches the caller as a TitanServiceRemoteExeption,
            // so callers handle one TitanApiException subtype.
            return stub.startApi(req, cb, extra);
        } catch (Exception e) {
            Logger.e(TAG, "startApi req:%s e:%s", req, e.toString());
            throw new TitanServiceRemoteExeption("local exception", e);
        }
    }

    @Nullable
    @Override
    public List<String> GetDowngradeKeyList() {
        ServiceStub stub = stub();
        if (stub == null) {
            return null;
        }
        try {
            String json = stub.GetDowngradeKeyList();
            // Null or empty JSON gives null, not an empty list, and malformed JSON also ends as
            // null through the catch. For example, ["a","b"] gives a list of the two strings.
            return TextUtils.isEmpty(json) ? null : new Gson().<List<String>>fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            Logger.e(TAG, "GetDowngradeKeyList e:%s", e.toString());
            return null;
        }
    }

    /**
     * A call of the stub that is dropped when the service does not exist yet.
     */
    private interface StubCall {
        void run(ServiceStub stub) throws Exception;
    }

    /**
     * Nothing is queued, so a call made before the service exists is lost. Exceptions from the
     * stub are logged and never reach the caller.
     */
    private void call(String name, StubCall call) {
        ServiceStub stub = stub();
        if (stub == null) {
            Logger.w(TAG, "%s dropped", name);
            return;
        }
        try {
            call.run(stub);
        } catch (Exception e) {
            Logger.e(TAG, "%s e:%s", name, e.toString());
        }
    }

    @Override
    public void SetDowngradeConfig(TitanDowngradeConfig config) {
        call("SetDowngradeConfig", stub -> stub.SetDowngradeConfig(config));
    }

    @Override
    public void MulticastEnterGroup(int mulType, String groupId, boolean sync) {
        call("MulticastEnterGroup", stub -> stub.MulticastEnterGroup(mulType, groupId, sync));
    }

    @Override
    public void MulticastLeaveGroup(int mulType, String groupId) {
        call("MulticastLeaveGroup", stub -> stub.MulticastLeaveGroup(mulType, groupId));
    }

    @Override
    public void OnHostCnameChange(String host, String cname, boolean isLongLink) {
        call("OnHostCnameChange", stub -> stub.OnHostCnameChange(host, cname, isLongLink));
    }

    @Override
    public void OnHostCnameMapChange(HashMap<String, String> map, boolean isLongLink) {
        call("OnHostCnameMapChange", stub -> stub.OnHostCnameMapChange(map, isLongLink));
    }

    @Override
    public void OnSuspendWake(long wakeupTimeMs) {
        call("OnSuspendWake", stub -> stub.OnSuspendWake(wakeupTimeMs));
    }

    @Override
    public void SetForceIpv6(boolean isForceIpv6) {
        call("SetForceIpv6", stub -> stub.SetForceIpv6(isForceIpv6));
    }

    @Override
    public void SetHostDebugIpConfig(String host, int[] ports, String[] ips, boolean isLongLink) {
        call("SetHostDebugIpConfig", stub -> stub.SetHostDebugIpConfig(host, ports, ips, isLongLink));
    }

    @Override
    public void SetHostIpConfig(String host, int[] ports, String[] ips, boolean isLongLink) {
        call("SetHostIpConfig", stub -> stub.SetHostIpConfig(host, ports, ips, isLongLink));
    }

    /**
     * With the push log open, the confirmation is reported even when the service is not there.
     */
    @Override
    public void confirmPush(int bizType, String msgId, String fullMsg) {
        // The listener hears of the confirmation before the stub is called, whether or not the
        // call then succeeds.
        if (pushLogOpen) {
            messageStatusListener.onPushMsgConfirmed(msgId, true);
        }
        call("confirmPush", stub -> stub.confirmPush(bizType, msgId, fullMsg));
    }

    @Override
    public void reportAppEvent(ETitanAppEventType eventType, int bizType, String extraInfo) {
        // Native code gets the enum's int id, not the constant.
        call("reportAppEvent", stub -> stub.reportAppEvent(eventType.getValue(), bizType, extraInfo));
    }

    /**
     * 6 (not connected) until the service exists.
     */
    @Override
    public int getLonglinkStatus() {
        return TitanNative.getInstance().getStub() == null ? Titan.LONGLINK_STATUS_NO_CONNECTED : connectStatus;
    }

    @Override
    public boolean isConnected() {
        // Only the two session-done states count as connected. LONGLINK_STATUS_CONNECTED alone
        // does not.
        return TitanNative.getInstance().getStub() != null && (connectStatus == Titan.LONGLINK_STATUS_SESSION_DONE_NO_AUTH || connectStatus == Titan.LONGLINK_STATUS_SESSION_DONE_AUTH);
    }

    @Override
    public void makesureLongLinkConnected() {
        call("makesureLongLinkConnected", ServiceStub::makesureLongLinkConnected);
    }

    @Override
    public void onAppinfoChange() {
        call("onAppinfoChange", ServiceStub::onAppInfoChange);
    }

    @Override
    public void onChangeCustomHeaders(HashMap<String, String> customHeaders) {
        if (customHeaders == null) {
            return;
        }
        // The copy is taken here, so later edits to the caller's map do not change what the stub
        // got.
        call("onChangeCustomHeaders", stub -> stub.onChangeCustomHeaders(new HashMap<>(customHeaders)));
    }

    @Override
    public void setForeground(boolean isForeground) {
        // The stub takes an int flag: 1 means foreground and 0 means background.
        call("setForeground", stub -> stub.setForeground(isForeground ? 1 : 0));
    }

    @Override
    public boolean isPushLogOpen() {
        return pushLogOpen;
    }

    @Override
    public void setPushLogOpen(boolean open) {
        // The local flag is set first, so confirmPush and handlePush follow it even if the stub
        // call below is dropped.
        pushLogOpen = open;
        call("setPushLogOpen", stub -> stub.setPushLogOpen(open));
    }

    @Override
    public void setTitanPushMessageStatusListener(ITitanPushMessageStatusListener listener) {
        messageStatusListener = listener != null ? listener : ITitanPushMessageStatusListener.PLACE_HOLDER;
    }

    /**
     * Calls the listener back at once with the current status.
     */
    @Override
    public void registerConnectionStatusChangeListener(ConnectionStatusChangeListener listener) {
        if (listener != null) {
            // The listener is added before the first callback, so a change that arrives in between
            // is not missed, though it may then be seen twice. Registering the same listener twice
            // makes it get every change twice.
            connectionStatusChangeListeners.add(listener);
            // This call has no try, so an exception thrown here reaches the registering caller,
            // and the listener stays registered.
            listener.onConnectionChanged(connectStatus);
        }
    }

    @Override
    public void unregisterConnectionStatusChangeListener(ConnectionStatusChangeListener listener) {
        // Only the first occurrence is removed.
        connectionStatusChangeListeners.remove(listener);
    }

    @Override
    public void registerTaskInfoHandler(@NonNull Pair<String, TitanTaskInfoHandler> handler) {
        // The pair is checked despite @NonNull. A bad pair is logged and nothing is registered.
        if (handler == null || handler.first == null || handler.second == null) {
            Logger.e(TAG, "TitanTaskInfoHandler is null");
            return;
        }
        // The stub takes the handler before its key, the reverse of the pair's order.
        call("registerTaskInfoHandler", stub -> stub.registerTaskInfoHandler(handler.second, handler.first));
    }

    /**
     * A push that no other process took goes to this process's handlers.
     *
     * @param noMainProcFilter whether the main process had no filter registered
     */
    public void handlePush(int bizType, TitanPushBizInfo msg, boolean noMainProcFilter) {
        // The message is reported as handled before dispatch, whatever the dispatcher returns. A
        // message without a msg id is not reported.
        if (msg != null && pushLogOpen && !TextUtils.isEmpty(msg.getMsgId())) {
            messageStatusListener.onPushMsgHandled(msg.getMsgId(), true);
        }
        boolean handled = TitanPushDispatcher.handleMessage(bizType, msg);
        // noMainProcFilter changes nothing here and is only logged.
        Logger.i(TAG, "handlePush bizType:%d, noMainProcFilter:%s, handled:%s", bizType, noMainProcFilter, handled);
    }

    public void handleMulticast(int bizType, String groupId, TitanMulticastMsg msg) {
        boolean handled = TitanMulticastDispatcher.handleMessage(bizType, groupId, msg);
        Logger.i(TAG, "handleMulticast bizType:%d, groupId:%s, handled:%s", bizType, groupId, handled);
    }

    /**
     * Keeps the status and the long link's socket in TitanClientCacheInfo, then tells the listeners.
     */
    public void handleConnectionStatusChange(int status, String connectionDetails) {
        // The raw native status is parsed before anything is stored, so the cache and the
        // listeners see the same parsed value.
        connectStatus = TitanUtil.parseConnectStatus(status);
        TitanClientCacheInfo cacheInfo = TitanClientCacheInfo.getInstance();
        cacheInfo.setConnectStatus(connectStatus);
        // The port stays -1 when the details are null or not JSON. In that case none of the ip and
        // port setters run, and the cache keeps the values from the last change.
        int localPort = -1;
        try {
            JSONObject details = new JSONObject(connectionDetails);
            localPort = details.optInt("localPort", -1);
            cacheInfo.setlonglinkLocalIp(details.optString("localIp", ""));
            // The port is stored as a string, e.g. 52344 becomes "52344", and a missing key
            // becomes "-1".
            cacheInfo.setlonglinkLocalPort(String.valueOf(localPort));
            cacheInfo.setLongLinkRemoteIp(details.optString("remoteIp", ""));
            cacheInfo.setLongLinkRemotePort(details.optString("remotePort", ""));
        } catch (Exception e) {
            Logger.e(TAG, "connection details:%s e:%s", connectionDetails, e.toString());
        }
        for (ConnectionStatusChangeListener listener : connectionStatusChangeListeners) {
            // Throwable is caught so that one listener that fails does not keep the others from
            // the status.
            try {
                listener.onConnectionChanged(connectStatus);
                if (connectStatus == Titan.LONGLINK_STATUS_CONNECTED) {
                    // The socket is reported only for LONGLINK_STATUS_CONNECTED. The ip is read
                    // back from the cache, so it is "" when the details lacked it.
                    listener.onLocalSocketChanged(cacheInfo.getlonglinkLocalIp(), localPort);
                }
            } catch (Throwable t) {
                Logger.e(TAG, "listener:%s e:%s", listener, t.toString());
            }
        }
    }

    public void handleMulticonnectionStatusInfo(int channelType, int status, String statusInfo) {
        TitanMultiConnectStatusDispather.dispatchConnectStatus(channelType, status, statusInfo);
    }
}
