/*
 * Binds this process to a separate network service over AIDL and forwards the app's calls to it,
 * as a single process-wide instance. init loads the native library and sets the Nova delegate,
 * then relateService starts and binds the service at most once a minute. onServiceConnected
 * registers the binder stubs declared as fields and replays cached state: configs, headers,
 * foreground flag, task handler and multicast groups. While unbound, most calls either request a
 * bind and drop the work or just log and return. The isMainProcess flag decides which callbacks
 * are registered and whether multicast groups are tracked on the work-handler thread.
 */
package com.valdanor.basiccomponent.titan.client;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdanor.basiccomponent.titan.ConnectionInfoChangeListener;
import com.valdanor.basiccomponent.titan.ConnectionStatusChangeListener;
import com.valdanor.basiccomponent.titan.Titan;
import com.valdanor.basiccomponent.titan.aidl.GetDowngradeConfigInterface;
import com.valdanor.basiccomponent.titan.aidl.OnRefreshGroupInfoList;
import com.valdanor.basiccomponent.titan.aidl.TaskWrapper;
import com.valdanor.basiccomponent.titan.aidl.TitanConnectionStatusChangeListener;
import com.valdanor.basiccomponent.titan.aidl.TitanCustomHeadersFilter;
import com.valdanor.basiccomponent.titan.aidl.TitanDowngradeConfig;
import com.valdanor.basiccomponent.titan.aidl.TitanMulticastMsgFilter;
import com.valdanor.basiccomponent.titan.aidl.TitanNetworkConfig;
import com.valdanor.basiccomponent.titan.aidl.TitanPushMessageFilter;
import com.valdanor.basiccomponent.titan.aidl.TitanService;
import com.valdanor.basiccomponent.titan.aidl.TitanTaskInfoHandler;
import com.valdanor.basiccomponent.titan.api.ITitanApiIPCCallBack;
import com.valdanor.basiccomponent.titan.api.TitanApiRequest;
import com.valdanor.basiccomponent.titan.api.exception.InvalidParamException;
import com.valdanor.basiccomponent.titan.api.exception.TitanApiException;
import com.valdanor.basiccomponent.titan.api.exception.TitanServiceNotReadyException;
import com.valdanor.basiccomponent.titan.api.exception.TitanServiceRemoteExeption;
import com.valdanor.basiccomponent.titan.customheader.TitanCustomHeaderDispather;
import com.valdanor.basiccomponent.titan.internal.TitanClientCacheInfo;
import com.valdanor.basiccomponent.titan.internal.TitanSoManager;
import com.valdanor.basiccomponent.titan.jni.DataStructure.ETitanAppEventType;
import com.valdanor.basiccomponent.titan.jni.DataStructure.MulticastGroupInfo;
import com.valdanor.basiccomponent.titan.jni.DataStructure.StNovaSetupConfig;
import com.valdanor.basiccomponent.titan.jni.DataStructure.StShardInfo;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanMulticastMsg;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanPushBizInfo;
import com.valdanor.basiccomponent.titan.multicast.TitanMulticastDispatcher;
import com.valdanor.basiccomponent.titan.profiler.LongLinkBackGroundStatusMonitor;
import com.valdanor.basiccomponent.titan.push.ITitanPushMessageStatusListener;
import com.valdanor.basiccomponent.titan.push.TitanPushDispatcher;
import com.valdanor.basiccomponent.titan.status.TitanMultiConnectStatusDispather;
import com.valdanor.basiccomponent.titan.util.TitanUtil;
import com.valdanor.core.ab.AbTest;
import com.valdanor.core.log.Logger;
import com.valdanor.core.track.ITracker;
import com.valdanor.core.track.api.pmm.params.ErrorReportParams;
import com.valdanor.pinduoduo.titan.ConnectStatusListener;

import titan.nova.NovaDelegate;
import titan.nova.NovaWrapper;
import report.sink.ReportSink;
import app.util.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class TitanServiceRemoteProxy implements ITitanServiceProxy, ServiceConnection {
    private static final long CMTV_GROUPID_FOR_FUNC_COST = 10331L;
    /**
     * Service class name, used with the app's own package name to build the explicit intent that
     * relateService starts and binds and that destroy stops.
     */
    private static final String SERVICE_DEFAULT_CLASSNAME = "com.valdanor.basiccomponent.titan.service.ServiceNative";
    private static final String TAG = "TitanServiceRemoteProxy";
    /**
     * Last downgrade config given to SetDowngradeConfig or as a non-null init argument, kept so
     * each new main-process binding can pass it to initConfig and doSetDowngradeConfig.
     */
    private TitanDowngradeConfig downgradeConfig;
    /**
     * Application context captured by init; it stays null until init runs, and relateService,
     * destroy and the Nova delegate all read it from this field.
     */
    @Nullable
    private Context gContext;
    /**
     * Network config from the latest init call, passed to the service's initConfig when a
     * main-process binding comes up.
     */
    private TitanNetworkConfig netConfig;
    /**
     * Process-name and handler pair from registerTaskInfoHandler, kept so each new connection can
     * register the handler again; volatile so the read in onServiceConnected sees the latest pair.
     */
    private volatile Pair<String, TitanTaskInfoHandler> taskInfoHandlerPair;
    /**
     * Multicast groups joined from the main process, keyed by multicast type and then group id,
     * with the sync flag as value; it is written only from runnables on the work handler and
     * flattened by convertHashMap2MulticastGroupInfos to resend the whole list.
     */
    private HashMap<Integer, HashMap<String, Boolean>> groupInfos = new HashMap();
    /**
     * -1 until onAppinfoChange is first called, then 1; any value other than -1 makes
     * onServiceConnected replay onAppInfoChange on each new binding.
     */
    private int appInfoChangeStaus = -1;
    private int[] debugPorts;
    /**
     * IllegalStateException from the last failed bind under the new bind logic, or null after an
     * attempt that did not throw it; setForeground reads it to lift the bind throttle when the app
     * comes to the foreground.
     */
    @Nullable
    private IllegalStateException bindStateException = null;
    /**
     * Guards lazy creation of workHandler in getWorkHandler.
     */
    private final Object workHandlerlock = new Object();
    /**
     * Name of the calling process; every register and unregister call to the service passes it so
     * the service can tell this process's callbacks apart.
     */
    private String gCurrentProcName = "";
    private String gClassName;
    /**
     * Remote interface; null means not connected, and most public methods check it first, either
     * asking relateService to bind or returning early.
     */
    private TitanService service = null;
    /**
     * Set through setIsMainProcess; it gates which callbacks are registered, whether foreground
     * state is forwarded and whether multicast groups are tracked.
     */
    private boolean isMainProcess = false;
    private String gPackageName;
    /**
     * Created lazily by getWorkHandler; it stays null until the first post.
     */
    @Nullable
    private Handler workHandler = null;
    private Map<Integer, TaskWrapper> taskWrapperMap = new ConcurrentHashMap();
    /**
     * Custom headers merged by onChangeCustomHeaders; keys are added or overwritten but never
     * removed here, and the whole map is resent on every call and on each new connection.
     */
    private ConcurrentHashMap<String, String> customHeader = new ConcurrentHashMap();
    private String debugIP = "";
    /**
     * Latest foreground flag from setForeground, sent again as 1 or 0 when a main-process binding
     * comes up.
     */
    private boolean mIsForeground = false;
    /**
     * Listeners told of long-link status changes; the binder callback in listener walks this list.
     */
    private List<ConnectionStatusChangeListener> connectionStatusChangeListeners = new ArrayList();
    /**
     * Time in milliseconds that the one-minute throttle in relateService measures from; it is
     * reset to 0 on disconnect and, after a failed bind, on entering the foreground, so the next
     * attempt is not throttled.
     */
    private long relateTimestamp = 0;
    /**
     * Long-link status as last mapped from the service; it starts unknown and is what
     * getLonglinkStatus and isConnected read while a binding exists.
     */
    private int connectStatus = Titan.LONGLINK_STATUS_UNKNOWN;
    /**
     * Becomes true once init has loaded the native library; relateService does nothing until then.
     */
    private boolean hasInit = false;
    /**
     * Push-log switch last accepted by setPushLogOpen; it decides whether push handled and
     * confirmed events reach messageStatusListener and whether the switch is replayed on connect.
     */
    private boolean pushLogOpen = false;
    /**
     * Starts as a placeholder object so push events can be reported before a real listener is set.
     */
    private ITitanPushMessageStatusListener messageStatusListener = ITitanPushMessageStatusListener.PLACE_HOLDER;
    private TitanPushMessageFilter filter = new PushMessageFilter();
    /**
     * Binder stub the main process registers so the service can pass per-request custom headers
     * back; it returns true when the path is empty, the map is null or handling throws, and
     * otherwise the dispatcher's answer.
     */
    private TitanCustomHeadersFilter titanCustomHeadersFilter = new TitanCustomHeadersFilter.Stub() {
        public boolean onRecvCustomMaps(String requestPath, Map customHeader) throws RemoteException {
            boolean result = true;
            try {
                // Both conditions must hold before dispatch; an empty path or a null map goes
                // straight to the default true result.
                if (!(TextUtils.isEmpty(requestPath) || customHeader == null)) {
                    Logger.i(TitanServiceRemoteProxy.TAG, "key:%s,onRecvCustomMaps :%s", new Object[]{requestPath, customHeader.toString()});
                    // The cast expects the map to arrive as a HashMap; a ClassCastException here
                    // is caught below and leaves result at true.
                    result = TitanCustomHeaderDispather.handleCustomHeaders(requestPath, (HashMap) customHeader);
                }
            } catch (Exception e) {
                Logger.e(TitanServiceRemoteProxy.TAG, "onRecvCustomMaps:%s", e.getMessage());
            }
            return result;
        }
    };
    /**
     * Stub registered in every process; multicast messages from the service go straight to the
     * dispatcher, whose boolean is returned to the service.
     */
    private TitanMulticastMsgFilter multicastFilter = new TitanMulticastMsgFilter.Stub() {
        public boolean onRecvTitanMulticastMsg(int bizType, String groupId, TitanMulticastMsg titanMulticastMsg) throws RemoteException {
            return TitanMulticastDispatcher.handleMessage(bizType, groupId, titanMulticastMsg);
        }
    };
    /**
     * Binder callback for long-link status; it updates the cached status first, then for each
     * listener stores the socket addresses and notifies it.
     */
    private TitanConnectionStatusChangeListener listener = new TitanConnectionStatusChangeListener.Stub() {
        public void onConnectionChange(int status, String extraInfo) throws RemoteException {
            Logger.i(TitanServiceRemoteProxy.TAG, "onConnectionChange status:%d, listener.size:%d", new Object[]{Integer.valueOf(status), Integer.valueOf(TitanServiceRemoteProxy.this.connectionStatusChangeListeners.size())});
            // The raw service status is mapped to this class's constants before caching, so
            // listeners and isConnected see only the mapped value.
            TitanServiceRemoteProxy.this.connectStatus = TitanUtil.parseConnectStatus(status);
            TitanClientCacheInfo.getInstance().setConnectStatus(TitanServiceRemoteProxy.this.connectStatus);
            // With no listeners the loop is skipped, so the socket fields in TitanClientCacheInfo
            // are not refreshed for this change.
            if (TitanServiceRemoteProxy.this.connectionStatusChangeListeners.size() != 0) {
                for (ConnectionStatusChangeListener listener : TitanServiceRemoteProxy.this.connectionStatusChangeListeners) {
                    if (listener != null) {
                        // Each listener has its own try block, so one that throws, or a parse
                        // failure for it, does not stop the remaining listeners from being called.
                        try {
                            TitanClientCacheInfo titanClientCacheInfo = TitanClientCacheInfo.getInstance();
                            // extraInfo is parsed once per listener; if it is not valid JSON the
                            // constructor throws before onConnectionChanged, so that listener gets
                            // no call for this change.
                            JSONObject jSONObject = new JSONObject(extraInfo);
                            String localIp = jSONObject.optString("localIp", "");
                            // Missing fields fall back to an empty string or -1; the port is
                            // stored as text, so -1 becomes "-1" and is parsed back to -1 below.
                            int localPort = jSONObject.optInt("localPort", -1);
                            String remoteIp = jSONObject.optString("remoteIp", "");
                            String remotePort = jSONObject.optString("remotePort", "");
                            titanClientCacheInfo.setlonglinkLocalIp(localIp);
                            titanClientCacheInfo.setlonglinkLocalPort(String.valueOf(localPort));
                            titanClientCacheInfo.setLongLinkRemoteIp(remoteIp);
                            titanClientCacheInfo.setLongLinkRemotePort(remotePort);
                            listener.onConnectionChanged(TitanServiceRemoteProxy.this.connectStatus);
                            // Local socket details are passed on only when the mapped status is
                            // connected.
                            if (TitanServiceRemoteProxy.this.connectStatus == Titan.LONGLINK_STATUS_CONNECTED) {
                                listener.onLocalSocketChanged(titanClientCacheInfo.getlonglinkLocalIp(), Integer.parseInt(titanClientCacheInfo.getlonglinkLocalPort()));
                            }
                            // Listeners that also implement ConnectionInfoChangeListener get local
                            // and remote endpoints on every change, not only on connect.
                            if (listener instanceof ConnectionInfoChangeListener) {
                                ((ConnectionInfoChangeListener) listener).onInfoChanged(titanClientCacheInfo.getlonglinkLocalIp(), Integer.parseInt(titanClientCacheInfo.getlonglinkLocalPort()), titanClientCacheInfo.getLongLinkRemoteIp(), titanClientCacheInfo.getLongLinkRemotePort());
                            }
                        } catch (Throwable e) {
                            Logger.e(TitanServiceRemoteProxy.TAG, "TitanConnectionStatusChangeListener e:%s", Log.getStackTraceString(e));
                        }
                    }
                }
            }
        }
    };
    /**
     * Stub for per-connection-type status; it only logs and hands type, status and ip to the
     * multi-connect dispatcher.
     */
    private ConnectStatusListener multiConnectStatusListener = new ConnectStatusListener.Stub() {
        public void onConnectionChange(int type, int status, @Nullable String ip) throws RemoteException {
            Logger.i(TitanServiceRemoteProxy.TAG, "MultiConnectStatusListener:type:%d status:%d extraInfo:%s", Integer.valueOf(type), Integer.valueOf(status), ip);
            TitanMultiConnectStatusDispather.dispatchConnectStatus(type, status, ip);
        }
    };
    /**
     * Callback the main process registers so the service can ask for the multicast group list
     * again; the work is posted to the work handler so it runs in order with group enter and leave
     * requests.
     */
    private OnRefreshGroupInfoList refreshGroupInfoList = new OnRefreshGroupInfoList.Stub() {
        public void OnRefreshMulticastGroupList() throws RemoteException {
            TitanServiceRemoteProxy.this.getWorkHandler().post(new Runnable() {
                public void run() {
                    // Only the main process keeps groupInfos, so in other processes the posted
                    // runnable does nothing.
                    if (TitanServiceRemoteProxy.this.isMainProcess) {
                        TitanServiceRemoteProxy.this.toSetMulticastGroupList(1);
                    }
                }
            });
        }
    };
    /**
     * Lets the service pull the current downgrade config from the app; it asks Titan's registered
     * listener at call time and may return null.
     */
    private GetDowngradeConfigInterface getDowngradeConfigInterface = new GetDowngradeConfigInterface.Stub() {
        public TitanDowngradeConfig GetDowngradeConfig() throws RemoteException {
            TitanDowngradeConfig config = Titan.getTitanDowngradeConfigListener().getTitanDowngradeConfig();
            StringHelper.logBuilderTo(StringHelper.builderFrom("GetDowngradeConfigformtitanCall,isMainProcess:").append(TitanServiceRemoteProxy.this.isMainProcess).append("config:"), config != null ? config.toString() : "null", TitanServiceRemoteProxy.TAG);
            return config;
        }
    };

    /**
     * Holder for the singleton; the JVM initializes this class, and so creates INSTANCE, once, on
     * the first getInstance call.
     */
    public static class SingletonHolder {
        @SuppressLint({"StaticFieldLeak"})
        private static final TitanServiceRemoteProxy INSTANCE = new TitanServiceRemoteProxy();

        private SingletonHolder() {
        }
    }

    /**
     * Binder stub registered in every process for push messages; it records handled status when
     * logging is on, then hands the message to the push dispatcher.
     */
    private class PushMessageFilter extends TitanPushMessageFilter.Stub {
        private PushMessageFilter() {
        }

        public boolean onRecvNew(int bizType, TitanPushBizInfo titanPushMsg) throws RemoteException {
            // A message with a non-empty id is reported as handled before dispatch; an empty id
            // only logs a warning, and the message is still dispatched.
            if (!TextUtils.isEmpty(titanPushMsg.getMsgId())) {
                if (TitanServiceRemoteProxy.this.pushLogOpen) {
                    TitanServiceRemoteProxy.this.messageStatusListener.onPushMsgHandled(titanPushMsg.getMsgId(), true);
                }
            } else {
                Logger.w(TitanServiceRemoteProxy.TAG, "onRecvNew msgid is empty, bizType:%d, msg:%s", Integer.valueOf(bizType), titanPushMsg);
            }
            // The dispatcher's result is returned to the service as the answer for this message.
            boolean ret = TitanPushDispatcher.handleMessage(bizType, titanPushMsg);
            if (TitanServiceRemoteProxy.this.isMainProcess && !ret) {
                Map<String, String> tags = new HashMap();
                tags.put("bizType", String.valueOf(bizType));
                tags.put("process", "main");
                Objects.requireNonNull(ITracker.cmtKV());
            }
            Logger.d(TitanServiceRemoteProxy.TAG, "onRecvNew pushLogOpen:%s, bizType:%d, msg:%s, ret:%s", Boolean.valueOf(TitanServiceRemoteProxy.this.pushLogOpen), Integer.valueOf(bizType), titanPushMsg, Boolean.valueOf(ret));
            return ret;
        }
    }

    /**
     * Runs on the work handler after a main-process connection; it sends the cached
     * downgradeConfig when one is set and logs any exception from the call.
     */
    private void doSetDowngradeConfig() {
        Object[] objArr = new Object[1];
        objArr[0] = this.downgradeConfig != null ? this.downgradeConfig.toString() : "null";
        Logger.i(TAG, "onServiceConnected downgradeConfig:%s", objArr);
        if (this.downgradeConfig != null) {
            try {
                this.service.SetDowngradeConfig(this.downgradeConfig);
            } catch (Exception e) {
                Logger.e(TAG, "onServiceConnected  exception::%s", e.getMessage());
            }
        }
    }

    /**
     * Returns the one process-wide proxy; its state is shared by every caller in the process.
     */
    public static final TitanServiceRemoteProxy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Creates, on first use, one HandlerThread and a Handler on its looper, with double-checked
     * locking on workHandlerlock; posted runnables then run one at a time in posting order on that
     * thread.
     */
    @NonNull
    private Handler getWorkHandler() {
        if (this.workHandler == null) {
            synchronized (this.workHandlerlock) {
                if (this.workHandler == null) {
                    HandlerThread handlerThread = new HandlerThread("Network#TitanProxy_worker_handler_thread");
                    handlerThread.start();
                    this.workHandler = new Handler(handlerThread.getLooper());
                }
            }
        }
        return this.workHandler;
    }

    private static String makeKvString(String[] keys, boolean[] values) {
        if (keys == null && values == null) {
            return "null kv";
        }
        if (keys == null || values == null) {
            return "key or values null";
        }
        if (keys.length != values.length) {
            return "kv size mismatch";
        }
        StringBuilder kv = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            kv.append(keys[i]).append("=").append(values[i]).append(";");
        }
        return kv.toString();
    }

    /**
     * Adds a group under its type, creating the inner map on first use; a group already present
     * keeps its first sync flag, so enter(1,"g",true) then enter(1,"g",false) leaves true. A null
     * groupId is logged and ignored.
     */
    private void recordGroupInfo(int mulType, String groupId, boolean sync) {
        if (groupId == null) {
            Logger.i(TAG, "groupId is null");
            return;
        }
        HashMap<String, Boolean> groupList = (HashMap) this.groupInfos.get(Integer.valueOf(mulType));
        if (groupList == null) {
            groupList = new HashMap();
            this.groupInfos.put(Integer.valueOf(mulType), groupList);
        }
        if (!groupList.containsKey(groupId)) {
            groupList.put(groupId, Boolean.valueOf(sync));
        } else {
            Logger.i(TAG, "has contain bizType:%d  groupId:%s", Integer.valueOf(mulType), groupId);
        }
        Logger.i(TAG, StringHelper.builderFrom("record:currentGroupInfos:").append(this.groupInfos.toString()).toString());
    }

    /**
     * Starts and binds the remote service when init has completed and no binding exists, at most
     * once per minute measured from relateTimestamp; in every other case it does nothing.
     */
    private void relateService() {
        if (this.hasInit) {
            if (this.service == null) {
                // The flag picks when relateTimestamp is stamped: when on, before the attempt, so
                // failed binds also throttle; when off, only after bindService returns true.
                boolean newBindLogic = AbTest.instance().isFlowControl("ab_enalbe_use_new_titan_bind_control_64800", false);
                // Example: a stamp at 1,000,000 ms blocks a call at 1,030,000 (30,000 ms is not
                // over 60,000) and lets one at 1,070,000 through (70,000 ms).
                if (System.currentTimeMillis() - this.relateTimestamp > DateUtils.MINUTE_IN_MILLIS) {
                    try {
                        if (newBindLogic) {
                            this.relateTimestamp = System.currentTimeMillis();
                        }
                        Logger.d(TAG, "try to bind remote titan service, packageName: %s, className: %s", this.gPackageName, this.gClassName);
                        Intent intent = new Intent().setClassName(this.gPackageName, this.gClassName);
                        // The service is started before binding so it runs as a started service
                        // beyond this binding; startService can throw IllegalStateException when
                        // the app may not start a service, which the first catch records.
                        this.gContext.startService(intent);
                        long startTime = SystemClock.uptimeMillis();
                        // BIND_AUTO_CREATE lets the bind create the service; on a false return
                        // under the old logic no stamp is set, so the next call may retry at once.
                        if (!this.gContext.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                            Logger.e(TAG, "remote titan service bind failed,newLogic:%s", Boolean.valueOf(newBindLogic));
                        } else {
                            if (!newBindLogic) {
                                this.relateTimestamp = System.currentTimeMillis();
                            }
                            // startTime is uptime at the bind request, handed to the biz delegate
                            // with the successful bind.
                            Titan.getAppDelegate().getBizFuncDelegate().onRelateService(startTime);
                            Logger.i(TAG, "remote titan service bind success, timestamp:%d,newLogic:%s", Long.valueOf(this.relateTimestamp), Boolean.valueOf(newBindLogic));
                        }
                        // Reaching here means no IllegalStateException was thrown, so under the
                        // new logic the recorded exception is cleared and setForeground stops
                        // resetting the throttle.
                        if (newBindLogic) {
                            this.bindStateException = null;
                        }
                    } catch (IllegalStateException e) {
                        if (newBindLogic) {
                            this.bindStateException = e;
                        }
                        Logger.e(TAG, "releate service IllegalStateException, e:%s", Log.getStackTraceString(e));
                    } catch (Exception e) {
                        Logger.e(TAG, "releate service exception, e:%s", Log.getStackTraceString(e));
                    }
                } else {
                    Logger.i(TAG, "bindService too fast.");
                }
            }
        }
    }

    /**
     * Sends an error report with the message under the errorMsg key; the remote-call failures in
     * this class go here as well as to the log.
     */
    private void reportError(@NonNull String error) {
        ReportSink report = ITracker.PMMReport();
        ErrorReportParams.Builder builder = new ErrorReportParams.Builder();
        builder.setModule(30097);
        builder.setErrorCode(3);
        builder.payload.put("errorMsg", error);
        report.reportError(builder.build());
    }

    /**
     * Rebuilds the flat group array from groupInfos and sends it through SetMulticastGroupList;
     * sence only tags the log, with 1 from the refresh callback and 2 from a new connection.
     */
    private void toSetMulticastGroupList(int sence) {
        SetMulticastGroupList(convertHashMap2MulticastGroupInfos());
        Logger.i(TAG, "scene:%d", Integer.valueOf(sence));
    }

    /**
     * Removes a group from its type's map and drops the type once its map is empty; unknown types
     * or null ids leave groupInfos unchanged.
     */
    private void unRecordGroupInfo(int mulType, String groupId) {
        if (this.groupInfos.containsKey(Integer.valueOf(mulType))) {
            HashMap<String, Boolean> groupList = (HashMap) this.groupInfos.get(Integer.valueOf(mulType));
            if (groupList != null && groupId != null) {
                groupList.remove(groupId);
                if (groupList.isEmpty()) {
                    this.groupInfos.remove(Integer.valueOf(mulType));
                }
                Logger.i(TAG, StringHelper.builderFrom("unrecord:currentGroupInfos:").append(this.groupInfos.toString()).toString());
            }
        }
    }

    /**
     * Asks the service for the downgrade key list as JSON and parses it with Gson; it returns null
     * when unbound (after asking for a bind), when the JSON is empty, or when anything throws.
     */
    public List<String> GetDowngradeKeyList() {
        Logger.i(TAG, "GetDowngradeKeyList");
        try {
            if (this.service == null) {
                relateService();
                return null;
            }
            List list;
            String json = this.service.GetDowngradeKeyList();
            if (TextUtils.isEmpty(json)) {
                Logger.w(TAG, "GetDowngradeKeyList %s", json);
                list = null;
            } else {
                // Example: a reply of ["a","b"] becomes a two-element List<String>.
                list = (List) new Gson().fromJson(json, new TypeToken<List<String>>() {
                }.getType());
            }
            return list;
        } catch (Exception e) {
            String error = StringHelper.stackTraceOf(e, StringHelper.builderFrom("GetDowngradeKeyList Exception:"));
            reportError(error);
            Logger.e(TAG, error);
            return null;
        }
    }

    /**
     * Posted to the work handler so enter requests keep their order with leave requests and list
     * refreshes; when unbound the request is dropped after asking for a bind and is not recorded.
     */
    public void MulticastEnterGroup(final int mulType, final String groupId, final boolean sync) {
        getWorkHandler().post(new Runnable() {
            public void run() {
                try {
                    if (TitanServiceRemoteProxy.this.service == null) {
                        TitanServiceRemoteProxy.this.relateService();
                        return;
                    }
                    // The remote call comes before recording, so a call that throws leaves
                    // groupInfos unchanged and the group is not resent on reconnect.
                    TitanServiceRemoteProxy.this.service.MulticastEnterGroup(mulType, groupId, sync);
                    if (TitanServiceRemoteProxy.this.isMainProcess) {
                        TitanServiceRemoteProxy.this.recordGroupInfo(mulType, groupId, sync);
                    }
                } catch (Exception e) {
                    String error = StringHelper.stackTraceOf(e, StringHelper.builderFrom("MulticastEnterGroup Exception:"));
                    TitanServiceRemoteProxy.this.reportError(error);
                    Logger.e(TitanServiceRemoteProxy.TAG, error);
                }
            }
        });
    }

    /**
     * Only the main process sends leave requests; in other processes the call does nothing.
     */
    public void MulticastLeaveGroup(final int mulType, final String groupId) {
        if (this.isMainProcess) {
            getWorkHandler().post(new Runnable() {
                public void run() {
                    try {
                        if (TitanServiceRemoteProxy.this.service == null) {
                            TitanServiceRemoteProxy.this.relateService();
                            return;
                        }
                        TitanServiceRemoteProxy.this.service.MulticastLeaveGroup(mulType, groupId);
                        if (TitanServiceRemoteProxy.this.isMainProcess) {
                            TitanServiceRemoteProxy.this.unRecordGroupInfo(mulType, groupId);
                        }
                    } catch (Exception e) {
                        String error = StringHelper.stackTraceOf(e, StringHelper.builderFrom("MulticastLeaveGroup Exception:"));
                        TitanServiceRemoteProxy.this.reportError(error);
                        Logger.e(TitanServiceRemoteProxy.TAG, error);
                    }
                }
            });
        }
    }

    /**
     * When unbound, this and the similar methods below only ask relateService to bind and drop the
     * call; nothing is queued for replay.
     */
    public void OnHostCnameChange(String host, String cname, boolean isLongLink) {
        if (this.service == null) {
            relateService();
            return;
        }
        try {
            this.service.OnHostCnameChange(host, cname, isLongLink);
        } catch (Exception e) {
            String error = StringHelper.stackTraceOf(e, StringHelper.builderFrom("OnHostCnameChange Exception:"));
            reportError(error);
            Logger.e(TAG, error);
        }
    }

    public void OnHostCnameMapChange(HashMap<String, String> map, boolean isLongLink) {
        if (this.service == null) {
            relateService();
            return;
        }
        try {
            this.service.OnHostCnameMapChange(map, isLongLink);
        } catch (Exception e) {
            String error = StringHelper.stackTraceOf(e, StringHelper.builderFrom("OnHostCnameMapChange Exception:"));
            reportError(error);
            Logger.e(TAG, error);
        }
    }

    public void OnSuspendWake(long lastAckSendSeq) {
        if (this.service == null) {
            relateService();
            return;
        }
        try {
            this.service.OnSuspendWake(lastAckSendSeq);
        } catch (Exception e) {
            String error = StringHelper.stackTraceOf(e, StringHelper.builderFrom("OnSuspendWake Exception:"));
            reportError(error);
            Logger.e(TAG, error);
        }
    }

    /**
     * The config is stored before the null check, so a config set while unbound still reaches the
     * service on the next main-process connection through initConfig and doSetDowngradeConfig.
     */
    public void SetDowngradeConfig(TitanDowngradeConfig config) {
        try {
            Logger.i(TAG, "SetDowngradeConfig config:%s", config);
            this.downgradeConfig = config;
            if (this.service == null) {
                relateService();
                return;
            }
            this.service.SetDowngradeConfig(config);
            Logger.i(TAG, "SetSessionDowngrade succ");
        } catch (Exception e) {
            String error = StringHelper.stackTraceOf(e, StringHelper.builderFrom("SetDowngradeConfig Exception:"));
            reportError(error);
            Logger.e(TAG, error);
        }
    }

    public void SetForceIpv6(boolean isForceIpv6) {
        if (this.service == null) {
            relateService();
            return;
        }
        try {
            this.service.SetForceIpv6(isForceIpv6);
        } catch (Exception e) {
            String error = StringHelper.stackTraceOf(e, StringHelper.builderFrom("SetForceIpv6 Exception:"));
            reportError(error);
            Logger.e(TAG, error);
        }
    }

    /**
     * This method and several below only log when unbound and do not ask for a bind.
     */
    public void SetHostDebugIpConfig(String host, int[] debugPorts, String[] debugIps, boolean isLongLink) {
        Logger.i(TAG, "SetHostDebugIpConfig, host:%s debugPorts:%s debugIps:%s isLongLink:%s", host, Arrays.toString(debugPorts), Arrays.toString(debugIps), Boolean.valueOf(isLongLink));
        if (this.service == null) {
            Logger.e(TAG, "SetHostDebugIpConfig service is null");
            return;
        }
        try {
            this.service.SetHostDebugIpConfig(host, debugPorts, debugIps, isLongLink);
        } catch (Exception e) {
            String error = StringHelper.stackTraceOf(e, StringHelper.builderFrom("SetHostDebugIpConfig, Exception:"));
            reportError(error);
            Logger.e(TAG, error);
        }
    }

    public void SetHostIpConfig(String host, int[] ports, String[] backupIps, boolean isLongLink) {
        Logger.i(TAG, "SetHostIpConfig, host:%s ports:%s backupIps:%s isLongLink:%s", host, Arrays.toString(ports), Arrays.toString(backupIps), Boolean.valueOf(isLongLink));
        if (this.service == null) {
            Logger.e(TAG, "SetHostIpConfig service is null");
            return;
        }
        try {
            this.service.SetHostIpConfig(host, ports, backupIps, isLongLink);
        } catch (Exception e) {
            String error = StringHelper.stackTraceOf(e, StringHelper.builderFrom("SetHostIpConfig, Exception:"));
            reportError(error);
            Logger.e(TAG, error);
        }
    }

    /**
     * Sends the full group list to the service; a null array is logged as empty text and still
     * forwarded.
     */
    public void SetMulticastGroupList(MulticastGroupInfo[] multicastGroupInfos) {
        StringHelper.logBuilderTo(StringHelper.builderFrom("multicastGroupInfos:"), multicastGroupInfos != null ? Arrays.toString(multicastGroupInfos) : "", TAG);
        try {
            if (this.service == null) {
                relateService();
                return;
            }
            this.service.SetMulticastGroupList(multicastGroupInfos);
        } catch (Exception e) {
            String error = StringHelper.stackTraceOf(e, StringHelper.builderFrom("SetMulticastGroupList Exception:"));
            reportError(error);
            Logger.e(TAG, error);
        }
    }

    /**
     * Takes the id returned by startApi; when unbound the cancel is dropped without a bind
     * attempt.
     */
    public void cancelTask(long taskId) {
        Logger.i(TAG, "cancelTask, reqId:%d", Long.valueOf(taskId));
        if (this.service == null) {
            Logger.e(TAG, "service is null, reqId:%s", Long.valueOf(taskId));
            return;
        }
        try {
            this.service.cancelTask(taskId);
        } catch (Exception e) {
            String error = StringHelper.stackTraceOf(e, StringHelper.concatStrLongStr("cancelTask, reqId:", taskId, " Exception:"));
            reportError(error);
            Logger.e(TAG, error);
        }
    }

    /**
     * The confirmed status goes to messageStatusListener before the service check, so it is
     * reported even when the confirm cannot be sent.
     */
    public void confirmPush(int bizType, String msgid, String fullMsg) {
        Logger.i(TAG, "confirmPush, pushLogOpen:%s, bizType:%d, msgId:%s", Boolean.valueOf(this.pushLogOpen), Integer.valueOf(bizType), msgid);
        if (this.pushLogOpen) {
            this.messageStatusListener.onPushMsgConfirmed("" + msgid, true);
        }
        if (this.service == null) {
            Logger.e(TAG, "service is null, msgId:%s", msgid);
            return;
        }
        try {
            this.service.confirmPush(bizType, msgid, fullMsg);
        } catch (Exception e) {
            String error = StringHelper.stackTraceOf(e, StringHelper.concatStrStrStr("confirmPush, msgId:", msgid, " Exception:"));
            reportError(error);
            Logger.e(TAG, error);
        }
    }

    /**
     * Flattens groupInfos into one MulticastGroupInfo per type and group id, skipping empty ids
     * and treating a missing sync flag as true. Example: {1:{"a":true,"b":false}, 2:{"c":true}}
     * yields three entries, in HashMap iteration order rather than join order.
     */
    public MulticastGroupInfo[] convertHashMap2MulticastGroupInfos() {
        ArrayList<MulticastGroupInfo> multicastGroupInfos = new ArrayList();
        try {
            // The loop variable holds the multicast type key of groupInfos.
            for (Integer timestamp : this.groupInfos.keySet()) {
                if (timestamp != null) {
                    Map<String, Boolean> gList = (Map) this.groupInfos.get(timestamp);
                    if (gList != null) {
                        for (String groupId : gList.keySet()) {
                            if (!TextUtils.isEmpty(groupId)) {
                                Boolean sync = gList.get(groupId);
                                if (sync == null) {
                                    sync = Boolean.valueOf(true);
                                }
                                multicastGroupInfos.add(new MulticastGroupInfo(timestamp.intValue(), groupId, sync.booleanValue()));
                            }
                        }
                    }
                }
            }
        } catch (ClassCastException e) {
            // A ClassCastException ends the walk, and the entries collected so far are returned.
            Logger.e(TAG, "e:%s", e.getMessage());
        }
        // The result is never null; with no groups it is a zero-length array.
        int size = multicastGroupInfos.size();
        if (size == 0) {
            return new MulticastGroupInfo[size];
        }
        return multicastGroupInfos.toArray(new MulticastGroupInfo[size]);
    }

    /**
     * Unregisters this process's callbacks, unbinds and stops the service, and clears service;
     * unbind and stop still run when unregistering throws, and with no binding only the log line
     * runs.
     */
    public void destroy() {
        if (this.service != null) {
            try {
                this.service.unregisterPushMessageFilter(this.gCurrentProcName);
                this.service.unregisterMultiMessageFilter(this.gCurrentProcName);
                this.service.unregisterCustomHeaderFilter(this.gCurrentProcName);
                if (this.isMainProcess) {
                    Logger.i(TAG, "setOnRefreshGroupInfoList:destroy:null");
                    this.service.setOnRefreshGroupInfoList(null);
                }
            } catch (Exception e) {
                String error = StringHelper.stackTraceOf(e, StringHelper.builderFrom("destroy Exception:"));
                reportError(error);
                Logger.e(TAG, error);
            }
            // An explicit unbind does not bring a call to onServiceDisconnected, so service is
            // cleared by hand below; hasInit stays true, so later calls can bind again through
            // relateService.
            this.gContext.unbindService(this);
            this.gContext.stopService(new Intent().setClassName(this.gPackageName, this.gClassName));
            this.service = null;
        }
        Logger.i(TAG, "proxy destroy performed");
    }

    public Context getContext() {
        return this.gContext;
    }

    /**
     * Returns no-connected while unbound, and asks for a bind, instead of the cached status, which
     * may be left from an earlier binding.
     */
    public int getLonglinkStatus() {
        if (this.service == null) {
            relateService();
            return Titan.LONGLINK_STATUS_NO_CONNECTED;
        }
        return this.connectStatus;
    }

    /**
     * Records context, package, process name and config on every call; the native library and Nova
     * delegate are set up until a load succeeds, and binding starts only after that.
     */
    public void init(@NonNull final Context context, @NonNull final TitanNetworkConfig config, TitanDowngradeConfig downgradeConfig, String mCurrentProcName) {
        this.gCurrentProcName = mCurrentProcName;
        this.gContext = context.getApplicationContext();
        this.gPackageName = context.getPackageName();
        this.gClassName = SERVICE_DEFAULT_CLASSNAME;
        this.netConfig = config;
        if (!this.hasInit) {
            LongLinkBackGroundStatusMonitor.init();
            // If the library fails to load, the method returns before hasInit is set, so
            // relateService stays inert and a later init call tries the load again.
            if (TitanSoManager.loadLibrary(context)) {
                // The delegate captures this call's config argument; later init calls replace
                // netConfig but not what getNovaConfig returns.
                NovaWrapper.novaDelegate = new NovaDelegate() {
                    @Nullable
                    public StNovaSetupConfig getNovaConfig() {
                        if (config != null) {
                            return config.stNovaSetupConfig;
                        }
                        Logger.e(TitanServiceRemoteProxy.TAG, "NovaDefalultDelegate config is null");
                        return null;
                    }

                    public void ReportNovaProfile(int errType, Map<String, String> tags, Map<String, String> stringFields, Map<String, Long> longFields) {
                        Titan.getAppDelegate().getBizFuncDelegate().ReportNovaProfile(errType, tags, stringFields, longFields);
                    }

                    // Native libraries are loaded through the app's own loader with the context
                    // passed to this init call.
                    public boolean loadSo(String name) {
                        return Titan.getAppDelegate().getSoLoader().load(context, name);
                    }

                    @Nullable
                    public StShardInfo getCurrentDefaultStShardInfo() {
                        return Titan.getAppDelegate().getNovaLogicDelegate().getCurrentDefaultShardInfo();
                    }

                    // Reads the field at call time, so it returns the context from the latest
                    // init.
                    @NonNull
                    public Context getApplicationContext() {
                        return TitanServiceRemoteProxy.this.gContext;
                    }
                };
                Logger.i("NovaWrapper", "setNovaDefalultDelegate");
                NovaWrapper.init();
            } else {
                Logger.e(TAG, "titan service native create failed, load so failed");
                return;
            }
        }
        this.hasInit = true;
        // A null argument keeps any config set earlier through SetDowngradeConfig.
        if (downgradeConfig != null) {
            this.downgradeConfig = downgradeConfig;
        }
        Logger.i(TAG, "init ServiceProxy, netConfig:%s, downgradeConfig:%s", this.netConfig, this.downgradeConfig);
        // On the first init there is no binding yet, so this only starts one; onServiceConnected
        // then registers the status listeners.
        if (this.service == null) {
            relateService();
            return;
        }
        // Registers the two status listeners again when init runs while already bound.
        try {
            this.service.registerConnectionStatusChangeListener(this.listener, this.gCurrentProcName);
            this.service.registerMultiConnectStatusListener(this.multiConnectStatusListener, this.gCurrentProcName);
        } catch (Exception e) {
            String error = StringHelper.stackTraceOf(e, StringHelper.builderFrom("init Exception:"));
            reportError(error);
            Logger.e(TAG, error);
        }
    }

    /**
     * Only the two session-done statuses count as connected, so the plain connected status returns
     * false; unbound also returns false and asks for a bind.
     */
    public boolean isConnected() {
        if (this.service == null) {
            relateService();
            return false;
        } else if (this.connectStatus == Titan.LONGLINK_STATUS_SESSION_DONE_AUTH || this.connectStatus == Titan.LONGLINK_STATUS_SESSION_DONE_NO_AUTH) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isPushLogOpen() {
        return this.pushLogOpen;
    }

    /**
     * Asks the service to bring the long link up; when unbound it only logs and does not bind.
     */
    public void makesureLongLinkConnected() {
        Logger.i(TAG, "makesureLongLinkConnected");
        if (this.service == null) {
            Logger.e(TAG, "makesureLongLinkConnected service is null");
            return;
        }
        try {
            this.service.makesureLongLinkConnected();
        } catch (Exception e) {
            String error = StringHelper.stackTraceOf(e, StringHelper.builderFrom("makesureLongLinkConnected, Exception:"));
            reportError(error);
            Logger.e(TAG, error);
        }
    }

    /**
     * The flag is set before the service check and never reset here, so every later connection
     * replays onAppInfoChange.
     */
    public void onAppinfoChange() {
        this.appInfoChangeStaus = 1;
        if (this.service == null) {
            relateService();
            return;
        }
        try {
            this.service.onAppInfoChange();
        } catch (Exception e) {
            String error = StringHelper.stackTraceOf(e, StringHelper.builderFrom("onAppinfoChange Exception:"));
            reportError(error);
            Logger.e(TAG, error);
        }
    }

    /**
     * Only logs; no unbind or rebind is done here.
     */
    public void onBindingDied(ComponentName name) {
        Logger.i(TAG, "onBindingDied, name:%s", name);
    }

    /**
     * Merges incoming headers into customHeader and sends a copy of the whole merged map, so the
     * service sees every header set so far. Example: held {a:1} plus incoming {a:3,b:2} sends
     * {a:3,b:2}.
     */
    public void onChangeCustomHeaders(HashMap<String, String> customHeaders) {
        if (customHeaders == null) {
            Logger.w(TAG, "onChangeConfigHeaders map is null ignore");
            return;
        }
        try {
            // ConcurrentHashMap rejects null keys and values with an exception, which is caught
            // here; entries copied before that one stay merged.
            this.customHeader.putAll(customHeaders);
        } catch (Throwable e) {
            Logger.e(TAG, "onChangeCustomHeaders:%s", e.getMessage());
        }
        if (this.service == null) {
            relateService();
            return;
        }
        try {
            this.service.onChangeCustomHeaders(new HashMap(this.customHeader));
        } catch (Exception e) {
            String error = StringHelper.stackTraceOf(e, StringHelper.builderFrom("onChangeCustomHeaders Exception:"));
            reportError(error);
            Logger.e(TAG, error);
        }
    }

    /**
     * Turns the binder into the service interface, then registers callbacks and replays cached
     * state in a fixed order, with the status listeners registered last, after the replay. Any
     * exception clears service, so later calls treat the proxy as unbound.
     */
    public void onServiceConnected(ComponentName name, IBinder iBinder) {
        long startTime = System.currentTimeMillis();
        long pushMsgFilterCost = 0;
        long multiMsgFilterCost = 0;
        long onRefreshGroupInfoCost = 0;
        long getDowngradeConfigCost = 0;
        long setForegroundCost = 0;
        long setTaskInfoHandlerCost = 0;
        long setPushLogOpenCost = 0;
        // The biz delegate is told of the connection before the binder is checked.
        Titan.getAppDelegate().getBizFuncDelegate().onServiceConnected();
        Logger.i(TAG, "remote titan service connected, mIsForeground:%b", Boolean.valueOf(this.mIsForeground));
        try {
            this.service = TitanService.Stub.asInterface(iBinder);
            // A null interface leaves the method with service still null and nothing registered.
            if (this.service == null) {
                Logger.e(TAG, "service is null, when onServiceConnected");
                return;
            }
            // Push and multicast filters are registered in every process, keyed by process name.
            this.service.registerPushMessageFilter(this.filter, this.gCurrentProcName);
            pushMsgFilterCost = System.currentTimeMillis() - startTime;
            this.service.registerMultiMessageFilter(this.multicastFilter, this.gCurrentProcName);
            multiMsgFilterCost = System.currentTimeMillis() - startTime;
            // Only the main process registers the header filter, refresh and downgrade callbacks
            // and sends initConfig with the cached configs.
            if (this.isMainProcess) {
                Logger.i(TAG, "registerCustomHeaderFilter");
                this.service.registerCustomHeaderFilter(this.titanCustomHeadersFilter, this.gCurrentProcName);
                Logger.i(TAG, "setOnRefreshGroupInfoList");
                this.service.setOnRefreshGroupInfoList(this.refreshGroupInfoList);
                onRefreshGroupInfoCost = System.currentTimeMillis() - startTime;
                Logger.i(TAG, "setGetDowngradeConfigInterface");
                this.service.setGetDowngradeConfigInterface(this.getDowngradeConfigInterface);
                getDowngradeConfigCost = System.currentTimeMillis() - startTime;
                // Hands the service the network config given to init, which starts the long link.
                this.service.initConfig(this.netConfig, this.downgradeConfig);
                // Behind this flag, the recorded group list is resent on the work handler, as
                // scene 2.
                if (AbTest.instance().isFlowControl("ab_enable_sync_goupIdList_57000", false)) {
                    getWorkHandler().post(new Runnable() {
                        public void run() {
                            TitanServiceRemoteProxy.this.toSetMulticastGroupList(2);
                        }
                    });
                }
            }
            Logger.i(TAG, "onServiceConnected setForeground:%s,isFromMainProcess:%s", Boolean.valueOf(this.mIsForeground), Boolean.valueOf(this.isMainProcess));
            if (this.isMainProcess) {
                // Foreground state is forwarded only from the main process, matching
                // setForeground.
                this.service.setForeground(this.mIsForeground ? 1 : 0);
            }
            // The merged custom headers are resent in every process, as a HashMap copy.
            this.service.onChangeCustomHeaders(new HashMap(this.customHeader));
            setForegroundCost = System.currentTimeMillis() - startTime;
            // Replays an app-info change made while unbound or during an earlier binding.
            if (this.appInfoChangeStaus != -1) {
                Logger.i(TAG, "onServiceConnected onAppInfoChange");
                this.service.onAppInfoChange();
            }
            // Registers the stored task-info handler with the new binding.
            if (this.taskInfoHandlerPair != null) {
                this.service.registerTaskInfoHandler(this.taskInfoHandlerPair.second, this.taskInfoHandlerPair.first);
            }
            setTaskInfoHandlerCost = System.currentTimeMillis() - startTime;
            // Only an open switch is replayed; a false value is not sent.
            if (this.pushLogOpen) {
                Logger.i(TAG, "onServiceConnected pushLogOpen:%s", Boolean.valueOf(this.pushLogOpen));
                this.service.setPushLogOpen(this.pushLogOpen);
            }
            setPushLogOpenCost = System.currentTimeMillis() - startTime;
            // The downgrade config is sent again on the work handler, after initConfig has already
            // run on this thread.
            if (this.isMainProcess) {
                getWorkHandler().post(new Runnable() {
                    public void run() {
                        TitanServiceRemoteProxy.this.doSetDowngradeConfig();
                    }
                });
            }
            this.service.registerConnectionStatusChangeListener(this.listener, this.gCurrentProcName);
            this.service.registerMultiConnectStatusListener(this.multiConnectStatusListener, this.gCurrentProcName);
            // Every cost is measured from startTime, so each is cumulative: if the push filter
            // finishes at 20 ms and the multicast filter at 50 ms, multiMsgFilterCost is 50, not
            // 30.
            long registerConnectListenerCost = System.currentTimeMillis() - startTime;
            long costTime = System.currentTimeMillis() - startTime;
            // Cost details are gathered only when the whole sequence takes 500 ms or more and the
            // flag is on.
            if (costTime >= 500 && AbTest.instance().isFlowControl("ab_enable_record_key_func_cost_5140", false)) {
                Map<String, String> tags = new HashMap();
                Map<String, String> fields = new HashMap();
                tags.put("isMainProcess", String.valueOf(this.isMainProcess));
                fields.put("costTime", String.valueOf(costTime));
                fields.put("pushMsgFilterCost", String.valueOf(pushMsgFilterCost));
                fields.put("multiMsgFilter", String.valueOf(multiMsgFilterCost));
                fields.put("onRefreshGroupInfo", String.valueOf(onRefreshGroupInfoCost));
                fields.put("getDowngradeConfig", String.valueOf(getDowngradeConfigCost));
                fields.put("SetForeground", String.valueOf(setForegroundCost));
                fields.put("SetTaskInfoHandler", String.valueOf(setTaskInfoHandlerCost));
                fields.put("SetPushLogOpen", String.valueOf(setPushLogOpenCost));
                fields.put("registerConnectListener", String.valueOf(registerConnectListenerCost));
                Objects.requireNonNull(ITracker.cmtKV());
            }
        } catch (Exception e) {
            // Any failure in the sequence clears service; the binding itself is left in place
            // here.
            Logger.e(TAG, "onServiceConnected exception:%s", Log.getStackTraceString(e));
            this.service = null;
        }
    }

    /**
     * Called by the system when the bound service goes away; relateTimestamp is reset so the next
     * relateService call is not throttled.
     */
    public void onServiceDisconnected(ComponentName name) {
        this.relateTimestamp = 0;
        if (this.service != null) {
            Object[] objArr;
            // With this flag the binding is dropped, so reconnection then rests on a later
            // relateService call rather than on the system restoring the existing binding.
            if (AbTest.instance().isFlowControl("ab_enable_unbind_when_titan_disconnected_65000", false)) {
                try {
                    objArr = new Object[1];
                    objArr[0] = name != null ? name.toString() : "null";
                    Logger.e(TAG, "onServiceDisconnected sence1:%s", objArr);
                    if (this.gContext != null) {
                        this.gContext.unbindService(this);
                        Logger.i(TAG, "onServiceDisconnected:unbindService");
                    }
                } catch (Throwable e) {
                    String error = StringHelper.builderFrom("onServiceDisconnected exception:").append(e.getMessage()).toString();
                    reportError(error);
                    Logger.e(TAG, error);
                }
            } else {
                try {
                    objArr = new Object[1];
                    objArr[0] = name != null ? name.toString() : "null";
                    Logger.e(TAG, "onServiceDisconnected sence2:%s", objArr);
                    // With this second flag, this process's callbacks are unregistered by name;
                    // any failure is reported and logged.
                    if (AbTest.instance().isFlowControl("ab_enable_unregister_when_titan_disconnected_65000", false)) {
                        this.service.unregisterPushMessageFilter(this.gCurrentProcName);
                        this.service.unregisterMultiMessageFilter(this.gCurrentProcName);
                        this.service.unregisterCustomHeaderFilter(this.gCurrentProcName);
                        this.service.unregisterConnectionStatusChangeListener(this.gCurrentProcName);
                        this.service.unRegisterMultiConnectStatusListener(this.gCurrentProcName);
                        if (this.isMainProcess) {
                            Logger.i(TAG, "setOnRefreshGroupInfoList:disconnedted:null");
                            this.service.setOnRefreshGroupInfoList(null);
                        }
                    }
                } catch (Exception e) {
                    String error = StringHelper.stackTraceOf(e, StringHelper.builderFrom("onServiceDisconnected exception:"));
                    reportError(error);
                    Logger.e(TAG, error);
                }
            }
            // Cleared in both branches, so the next public call sees the proxy as unbound.
            this.service = null;
        }
        Logger.i(TAG, "remote titan service disconnected");
    }

    /**
     * Adds the listener and at once reports the cached status, so a late registrant does not wait
     * for the next change; the same listener added twice is called twice.
     */
    public void registerConnectionStatusChangeListener(ConnectionStatusChangeListener listener) {
        Logger.i(TAG, "registerConnectionStatusChangeListener listener:%s", listener);
        if (listener != null) {
            this.connectionStatusChangeListeners.add(listener);
            listener.onConnectionChanged(this.connectStatus);
        }
    }

    /**
     * Stores the pair first, so a handler registered while unbound is sent on the next connection;
     * a pair with a null part is rejected.
     */
    public void registerTaskInfoHandler(@NonNull Pair<String, TitanTaskInfoHandler> handler) {
        if (handler == null || handler.first == null || handler.second == null) {
            Logger.e(TAG, "TitanTaskInfoHandler is null");
            return;
        }
        this.taskInfoHandlerPair = handler;
        if (this.service == null) {
            relateService();
            return;
        }
        try {
            // The service takes the handler first and the process name second.
            this.service.registerTaskInfoHandler(handler.second, handler.first);
        } catch (Exception e) {
            String error = StringHelper.stackTraceOf(e, StringHelper.builderFrom("setTaskInfoHandler failed! e:"));
            reportError(error);
            Logger.e(TAG, error);
        }
    }

    /**
     * Sends the event's numeric value; when unbound the event is dropped without a bind attempt.
     */
    public void reportAppEvent(ETitanAppEventType eventType, int bizType, String extraInfo) {
        Logger.i(TAG, "reportAppEvent, eventType:%s, bizType:%d", eventType, Integer.valueOf(bizType));
        if (this.service == null) {
            Logger.e(TAG, "service is null, eventType:%s, bizType:%d", eventType, Integer.valueOf(bizType));
            return;
        }
        try {
            this.service.reportAppEvent(eventType.getValue(), bizType, extraInfo);
        } catch (Exception e) {
            String error = StringHelper.stackTraceOf(e, StringHelper.concatStrIntStr("reportAppEvent, bizType:", bizType, " Exception:"));
            reportError(error);
            Logger.e(TAG, error);
        }
    }

    /**
     * Stores the flag in every process, but only the main process updates the background monitor
     * and forwards it, or asks for a bind when unbound.
     */
    public void setForeground(boolean isForeground) {
        Object[] objArr = new Object[3];
        objArr[0] = Boolean.valueOf(isForeground);
        objArr[1] = Boolean.valueOf(this.mIsForeground);
        objArr[2] = Boolean.valueOf(this.isMainProcess);
        Logger.i(TAG, "setForeground, isForeground:%b, mIsForeground:%b,isFromMainProcess:%b", objArr);
        this.mIsForeground = isForeground;
        // After a bind failed with IllegalStateException, coming to the foreground lifts the
        // one-minute throttle so relateService can retry at once.
        if (this.mIsForeground && this.bindStateException != null) {
            this.relateTimestamp = 0;
            Logger.i(TAG, "enter foreground ,reset relateTimestamp");
        }
        if (this.isMainProcess) {
            LongLinkBackGroundStatusMonitor.onForeground(this.gContext, isForeground);
            if (this.service == null) {
                relateService();
                return;
            }
            try {
                this.service.setForeground(this.mIsForeground ? 1 : 0);
            } catch (Exception e) {
                String error = StringHelper.stackTraceOf(e, StringHelper.builderFrom("setForeground Exception:"));
                reportError(error);
                Logger.e(TAG, error);
            }
        } else {
            Logger.i(TAG, "ignore this setForeground!");
        }
    }

    public void setIsMainProcess(boolean is) {
        this.isMainProcess = is;
    }

    /**
     * When unbound the method returns before updating pushLogOpen, so the switch is neither stored
     * nor replayed; if the remote call throws, the flag is still updated.
     */
    public void setPushLogOpen(boolean open) {
        Logger.i(TAG, "setPushLogOpen, open:%s, pushLogOpen:%s", Boolean.valueOf(open), Boolean.valueOf(this.pushLogOpen));
        if (this.service == null) {
            Logger.e(TAG, "setPushLogOpen service is null");
            return;
        }
        try {
            this.service.setPushLogOpen(open);
        } catch (Exception e) {
            String error = StringHelper.stackTraceOf(e, new StringBuilder().append("setPushLogOpen, open:").append(open).append(" Exception:"));
            reportError(error);
            Logger.e(TAG, error);
        }
        this.pushLogOpen = open;
    }

    /**
     * Replaces the current listener; push handled and confirmed events go to it while pushLogOpen
     * is true.
     */
    public void setTitanPushMessageStatusListener(ITitanPushMessageStatusListener listener) {
        Logger.i(TAG, "setTitanPushMessageStatusListener:%s", listener);
        this.messageStatusListener = listener;
    }

    /**
     * Checks request, callback and binding in that order, throwing InvalidParamException or
     * TitanServiceNotReadyException, and otherwise returns the service's task id; a remote failure
     * is reported and rethrown wrapped in TitanServiceRemoteExeption.
     */
    public long startApi(TitanApiRequest req, ITitanApiIPCCallBack cb, String extra) throws TitanApiException {
        if (req == null) {
            Logger.e(TAG, "req is null, return.");
            throw new InvalidParamException("req is null.");
        } else if (cb == null) {
            Logger.e(TAG, "cb is null, return, req:%s", req.toString());
            throw new InvalidParamException("callback is null.");
        } else if (this.service == null) {
            Logger.e(TAG, "service is null, req:%s", req.toString());
            // A bind is requested before throwing, so a later retry may find the service
            // connected.
            relateService();
            throw new TitanServiceNotReadyException("service is null.");
        } else {
            try {
                return this.service.startApi(req, cb, extra);
            } catch (Exception e) {
                String error = StringHelper.builderFrom("startApi, req:").append(req.toString()).append(" Exception:").append(Log.getStackTraceString(e)).toString();
                reportError(error);
                Logger.e(TAG, error);
                throw new TitanServiceRemoteExeption("remote exception", e);
            }
        }
    }

    /**
     * Removes one occurrence, so a listener added twice stays registered once.
     */
    public void unregisterConnectionStatusChangeListener(ConnectionStatusChangeListener listener) {
        Logger.i(TAG, "unregisterConnectionStatusChangeListener listener:%s", listener);
        if (listener != null) {
            this.connectionStatusChangeListeners.remove(listener);
        }
    }

    /**
     * Private so the only instance is the one created in SingletonHolder.
     */
    private TitanServiceRemoteProxy() {
    }
}
