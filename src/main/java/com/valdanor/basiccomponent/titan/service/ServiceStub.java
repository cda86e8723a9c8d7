/*
 * Serves the network service's binder interface to client processes and receives the native
 * layer's callbacks, linking the two. An API request enters through startApi, becomes a native
 * request, and is kept by task id until OnTitanTaskEnd removes it, shrinks an oversized body and
 * answers the caller's IPC callback. Push and multicast messages go first to the main process's
 * filter, then to other processes' filters, then to the local proxy. Listeners and filters are
 * kept one per process name. App info, custom headers and the task map are static and shared, and
 * most native callbacks are re-posted to pushHandler or a background thread.
 */
package com.valdanor.basiccomponent.titan.service;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.TransactionTooLargeException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mars.comm.AppStatusManager;
import com.valdanor.basiccomponent.titan.ConnectDetailModel;
import com.valdanor.basiccomponent.titan.ITitanAppDelegate;
import com.valdanor.basiccomponent.titan.RequestChannelSelector;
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
import com.valdanor.basiccomponent.titan.api.TitanApiErrorCode;
import com.valdanor.basiccomponent.titan.api.TitanApiRequest;
import com.valdanor.basiccomponent.titan.api.TitanApiResponse;
import com.valdanor.basiccomponent.titan.api.TitanDetailModel;
import com.valdanor.basiccomponent.titan.client.TitanServiceLocalProxy;
import com.valdanor.basiccomponent.titan.constant.TitanReportHelper;
import com.valdanor.basiccomponent.titan.customheader.TitanCustomHeaderDispather;
import com.valdanor.basiccomponent.titan.internal.TitanClientCacheInfo;
import com.valdanor.basiccomponent.titan.jni.C2Java;
import com.valdanor.basiccomponent.titan.jni.DataStructure.HostNetConfig;
import com.valdanor.basiccomponent.titan.jni.DataStructure.LongLinkInfo;
import com.valdanor.basiccomponent.titan.jni.DataStructure.MulticastGroupInfo;
import com.valdanor.basiccomponent.titan.jni.DataStructure.NetworkConfig;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanAppInfo;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanError;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanMulticastMsg;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanMulticastMsgItem;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanPushBizInfo;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanPushBizList;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanPushProfile;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanTaskReportStructure;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanUriRequest;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanUriResponse;
import com.valdanor.basiccomponent.titan.jni.TitanLogic;
import com.valdanor.basiccomponent.titan.thread.ThreadRegistry;
import com.valdanor.pinduoduo.foundation.json.JSONFormatUtils;
import com.valdanor.basiccomponent.titan.util.TitanUtil;
import com.valdanor.core.ab.AbTest;
import com.valdanor.core.log.Logger;
import com.valdanor.core.track.ITracker;
import com.valdanor.pinduoduo.foundation.util.JsonUtils;
import com.valdanor.pinduoduo.network_exp.NetworkOptExpModel;
import com.valdanor.pinduoduo.titan.ConnectStatusListener;

import app.ipc.buffer.IpcBuffer;
import app.obtedor.util.PapmUtils;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two roles meet in one object: binder calls arrive on binder threads, while native callbacks
 * arrive on native threads. The queues and maps below are concurrent collections because both
 * sides read and change them at the same time, and the static fields are shared by every instance
 * created in the process.
 */
public class ServiceStub extends TitanService.Stub implements C2Java.ICallBack {
    private static final String DEVICE_TYPE = new StringBuilder("android-").append(Build.VERSION.SDK_INT).toString();
    private static final String TAG = "Titan.ServiceStub";
    /**
     * Guards cacheAppinfo. GetTitanAppInfo, OnTitanError and onAppInfoChange all read and replace
     * the cached app info while holding it, so a token clear and a refresh cannot interleave.
     */
    private static final Object appinfoLock = new Object();
    private static final String DEVICE_NAME = Build.MANUFACTURER + "-" + Build.MODEL;
    /**
     * 响应体超过该大小时先做gzip压缩，压缩后仍超过则不返回body
     */
    private static final int BODY_SIZE_COMPRESSED_LIMIT = 900000;
    /**
     * Holds the per-request context from startApi until the native end arrives. Because
     * OnTitanTaskEnd answers only when it manages to remove an entry, each task id gets at most
     * one callback, even when cancelTask and the native layer both end the same task.
     */
    private static Map<Long, TitanApiContext> newProtoTaskMap = new ConcurrentHashMap<>();
    /**
     * Taken around the native start plus the put in startApi, and around the removal in
     * OnTitanTaskEnd, so the end of a task cannot look up its id before the context is stored.
     */
    private static final Object taskMapLock = new Object();
    private static Map<Integer, TaskWrapper> TASK_ID_TO_WRAPPER = new ConcurrentHashMap<>();
    /**
     * Lazily filled copy of the app info. Null means it has not been loaded yet; the token error
     * path can blank its accessToken and uid in place.
     */
    private static TitanAppInfo cacheAppinfo = null;
    /**
     * Extra headers pushed by clients through onChangeCustomHeaders and read back by the native
     * side through GetCustomHeaders. Entries are only added or overwritten here, never removed.
     */
    private static ConcurrentHashMap<String, String> customHeaders = new ConcurrentHashMap<>();
    /**
     * Set from the context by each constructor call. A registration whose procName equals this
     * value is treated as the main process, which gets first refusal on pushes and multicast
     * messages and serves as the default task info handler.
     */
    private static String packageName = "";
    private Context context;
    /**
     * Handler passed in by the creator. Only cancelTask posts to it, to deliver the synthetic
     * cancel result after the native cancel has been requested.
     */
    private Handler handler;
    /**
     * At most one entry per procName, enforced by the register method. Entries whose remote call
     * throws RemoteException are dropped during notification.
     */
    private ConcurrentLinkedQueue<TitanConnectionStatusChangeListenerWrapper> connectionListeners = new ConcurrentLinkedQueue<>();
    /**
     * Push filters of all processes. The main process entry is looked up by procName and tried
     * before the rest.
     */
    private ConcurrentLinkedQueue<TitanPushMessageFilterWrapper> filters = new ConcurrentLinkedQueue<>();
    /**
     * Multicast filters, handled with the same main-process-first order as the push filters.
     */
    private ConcurrentLinkedQueue<TitanMulticastMsgFilterWrapper> multicastMsgFilters = new ConcurrentLinkedQueue<>();
    /**
     * Custom header filters, one per procName. They are tried in queue order until one accepts a
     * header key.
     */
    private ConcurrentLinkedQueue<TitanCustomHeadersFilterWrapper> titanCustomHeadersFilters = new ConcurrentLinkedQueue<>();
    /**
     * Listeners told about both the main and multicast long link. Unlike connectionListeners, an
     * entry that throws is only logged and stays registered.
     */
    private ConcurrentLinkedQueue<MultiConnectStatusListenerWrapper> multiConnectStatusListeners = new ConcurrentLinkedQueue<>();
    /**
     * Task info handlers keyed by process mark. findTaskInfoHandler falls back to the packageName
     * key when the mark is empty.
     */
    private ConcurrentHashMap<String, TitanTaskInfoHandler> titanTaskInfoHandlerMaps = new ConcurrentHashMap<>();
    /**
     * Handler on a dedicated thread created in the constructor. Runnables posted to one Handler
     * run one at a time in post order, so the reports, app info changes and errors posted here
     * never overlap one another.
     */
    private Handler pushHandler;
    /**
     * Last network config applied. initConfig compares against it so an equal config does not
     * restart the native layer.
     */
    private TitanNetworkConfig config;
    /**
     * Remote provider of the multicast group list. While null, a refresh request is answered by
     * clearing the native group list.
     */
    private OnRefreshGroupInfoList refreshGroupInfoList = null;
    /**
     * Remote source of the downgrade config. While null, or when the remote call fails,
     * GetDowngradeConfig falls back to the local listener.
     */
    private GetDowngradeConfigInterface getDowngradeConfigInterface = null;

    /**
     * Also overwrites the static packageName, so the most recently built instance decides which
     * procName counts as the main process.
     */
    public ServiceStub(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        packageName = context.getPackageName();
        pushHandler = ThreadRegistry.attachHandler(ThreadRegistry.createCustomThread());
    }

    /**
     * Always asks the app delegate's provider afresh, bypassing cacheAppinfo; the callers that
     * hold appinfoLock use it to refresh the cache.
     */
    private TitanAppInfo GetTitanAppInfoNoCache() {
        TitanAppInfo appinfo = Titan.getAppDelegate().getAppInfoProvider().getAppInfo();
        Logger.i(TAG, "GetTitanAppInfoNoCache call in java, appInfo:%s", appinfo);
        return appinfo;
    }

    /**
     * Builds the native request from the API request: method, URL, body and shard fields are
     * copied over, and retryCount, needAuth and the long link host are fixed here rather than
     * taken from the request.
     */
    private TitanUriRequest castRequest(@NonNull final TitanApiRequest titanApiRequest) {

        final TitanUriRequest titanUriRequest = new TitanUriRequest();

        // Upper-cased so a caller passing "post" reaches the native side as "POST".
        titanUriRequest.method = titanApiRequest.getMethod().toUpperCase();
        titanUriRequest.fullUrl = titanApiRequest.getUrl();

        titanUriRequest.body = titanApiRequest.getBodyBytes();
        // Every request leaves this stub with zero retries and with authentication required,
        // whatever the caller asked for.
        titanUriRequest.retryCount = 0;
        titanUriRequest.needAuth = true;

        // The selector decides per URL whether the request travels over the multicast long link or
        // the main long link; the result is one of the two host constants, not a host parsed from
        // the URL.
        titanUriRequest.host = RequestChannelSelector.getInstance().enableUseMulticastLink(titanUriRequest.fullUrl) ?
            TitanLogic.MULTICAST_LONG_LINK_HOST : TitanLogic.MAIN_LONG_LINK_HOST;
        titanUriRequest.waitLongLink = titanApiRequest.isWaitLongLink();
        titanUriRequest.sourceProcess = titanApiRequest.getSourceProcess();
        titanUriRequest.shardKey = titanApiRequest.getShardKey();
        titanUriRequest.shardValue = titanApiRequest.getShardValue();
        titanUriRequest.shardBizUnit = titanApiRequest.getShardBizUnit();
        titanUriRequest.preLoadBizList = titanApiRequest.getPreLoadBizList();
        if (titanUriRequest.waitLongLink == true) {
            Logger.i(TAG, "waitLongLink is true:%s", titanUriRequest.fullUrl);
        }
        if (titanApiRequest.getHeaders() != null) {
            titanUriRequest.headers = titanApiRequest.getHeaders();
        } else {
            Logger.i(TAG, "headers is null, req:%s", titanApiRequest);
        }
        // Covers requests whose getHeaders() returned null, so the Accept-Encoding check below
        // always has a map to work on.
        if (titanUriRequest.headers == null) {
            titanUriRequest.headers = new HashMap<>();
        }
        //gzip by default
        if(titanUriRequest.headers.containsKey("Accept-Encoding") == false) {
            // Header values are lists, so the default is stored as a one-element list; a caller
            // who already sent any Accept-Encoding value keeps it untouched.
            ArrayList<String> headerValue = new ArrayList<>();
            headerValue.add("gzip");
            titanUriRequest.headers.put("Accept-Encoding", headerValue);
            Logger.d(TAG, "sourceProcess:%s, add Accept-Encoding:gzip url:%s", titanUriRequest.sourceProcess, titanUriRequest.fullUrl);
        }
        return titanUriRequest;
    }

    /**
     * Wraps the native response for the caller. A null titanUriResponse still yields a response
     * object, marked invalid and with no body, so the callback always receives something to
     * inspect.
     */
    private TitanApiResponse castResponse(final boolean isCompressed, final boolean isIgnoreBody, final TitanApiRequest titanApiRequest, final TitanUriResponse titanUriResponse, TitanDetailModel titanDetailModel, NetworkOptExpModel networkOptExpModel) {

        final TitanApiResponse.Builder builder = TitanApiResponse.with();
        final boolean result = titanUriResponse != null;

        if (result) {
            builder.isValidResp(true).code(titanUriResponse.statusCode).headers(titanUriResponse.headers).isGizpCompressed(isCompressed).request(titanApiRequest).titanDetailModel(titanDetailModel);
        } else {
            builder.isValidResp(false).isGizpCompressed(isCompressed).request(titanApiRequest).titanDetailModel(titanDetailModel);
        }

        // The experiment model travels back as JSON; when conversion yields null an empty string
        // is stored instead of leaving the field unset.
        if (networkOptExpModel != null) {
            String json = NetworkOptExpModel.toJsonStr(networkOptExpModel);
            builder.networkOptExpModelJson(json == null ? "" : json);
        }
        // isIgnoreBody is set by OnTitanTaskEnd when even the gzipped body stays above
        // BODY_SIZE_COMPRESSED_LIMIT; the status code and headers are still delivered without the
        // body.
        if (result) {
            builder.bodyBytes(isIgnoreBody ? null : titanUriResponse.body);
        } else {
            builder.bodyBytes(null);
        }
        // 开关打开且IpcBuffer失败少于两次时使用IpcBuffer
        if (AbTest.instance().isFlowControl("ab_titan_api_resp_ipcbuffer",true) && IpcBuffer.failCount.get()<2) {
            builder.withIPCBuffer();
        }
        return builder.build();
    }

    /**
     * Replaces the body of the given response in place with its gzip output and returns the same
     * object. A null response or null body is passed through unchanged.
     */
    private TitanUriResponse compressTitanUriResponse(TitanUriResponse titanUriResponse) {
        if(titanUriResponse != null && titanUriResponse.body != null) {
            Logger.i(TAG,"compressStart:" + titanUriResponse.body.length);
            titanUriResponse.body = PapmUtils.gzip(titanUriResponse.body);
            Logger.i(TAG,"compressEnd:" +  ((titanUriResponse.body != null) ? titanUriResponse.body.length : 0));
        }
        return titanUriResponse;
    }

    /**
     * 把每条消息的Base64 payload解码为字符串
     *
     * @param titanMulticastMsgList 组播消息列表
     */
    private static void convertBase64PayLoad2Str(List<TitanMulticastMsg> titanMulticastMsgList) {
        // A null list is accepted and left alone, as are null messages, null item lists and null
        // payloads inside it.
        if (titanMulticastMsgList == null) {
            return;
        }
        // Edits the items in place: each payload string is replaced by the text its Base64 form
        // decodes to, so filters receive readable payloads rather than Base64.
        final Iterator<TitanMulticastMsg> iterator = titanMulticastMsgList.iterator();

        while (iterator.hasNext()) {
            final TitanMulticastMsg titanMulticastMsg = iterator.next();

            if (titanMulticastMsg != null && titanMulticastMsg.getMsgList() != null) {

                final Iterator<TitanMulticastMsgItem> itemIterator = titanMulticastMsg.getMsgList().iterator();
                while (itemIterator.hasNext()) {
                    final TitanMulticastMsgItem titanMulticastMsgItem = itemIterator.next();
                    if (titanMulticastMsgItem != null && titanMulticastMsgItem.getPayload() != null) {
                        // NO_WRAP decoding matches input without line breaks; the decoded bytes
                        // become a String through the platform default charset, which is UTF-8 on
                        // Android.
                        titanMulticastMsgItem.setPayload(new String(Base64.decode(titanMulticastMsgItem.getPayload(), Base64.NO_WRAP)));
                    }
                }
            }
        }
    }

    /**
     * Parses a JSON object of header name to value and offers each header key to the registered
     * custom header filters. The work runs on a background thread after a 2000 ms delay, so the
     * native callback returns at once.
     */
    private void doDispatcherExtensionHeaders(@NonNull String mapsJson) {
        ThreadRegistry.dispatchToBackgroundThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> titanCustomHeaders = null;
                try {
                    // A malformed JSON string is logged and yields null, which ends the task below
                    // without dispatching anything.
                    titanCustomHeaders = JsonUtils.fromJsonType(mapsJson, new TypeToken<Map<String, String>>() {
                    });
                } catch (Exception ex) {
                    Logger.e(TAG, "parse to map error:%s mspsJson:%s", ex.getMessage(), mapsJson);
                }

                if (titanCustomHeaders == null) {
                    Logger.e(TAG, "doDispatcherExtensionHeaders mspsJson:%s", mapsJson);
                    return;
                }
                Logger.i(TAG, "doDispatcherExtensionHeaders:%s", titanCustomHeaders.toString());
                if (titanCustomHeaders != null) {
                    if (titanCustomHeaders.size() > 0) {
                        Set<Map.Entry<String, String>> entrys = titanCustomHeaders.entrySet();
                        // Each key is dispatched on its own, but every filter receives the whole
                        // map together with the key it should act on.
                        for (Map.Entry<String, String> ent : entrys) {
                            String headName = ent.getKey();
                            boolean isSuc = false;
                            Iterator<TitanCustomHeadersFilterWrapper> iterator = titanCustomHeadersFilters.iterator();
                            while (iterator.hasNext()) {
                                TitanCustomHeadersFilterWrapper titanCustomHeadersFilterWrapper = iterator.next();
                                try {
                                    // The first filter that returns true claims the key and later
                                    // filters are not asked. A RemoteException from one filter is
                                    // logged and the next filter is tried.
                                    if (titanCustomHeadersFilterWrapper.onRecvCustomMaps(headName, titanCustomHeaders)) {
                                        isSuc = true;
                                        break;
                                    }
                                } catch (RemoteException e) {
                                    Logger.e(TAG, "key:%s,RemoteException:%s",headName, e.getMessage());
                                }
                            }
                            // When no registered filter claimed the key, including when none is
                            // registered, the built-in dispatcher handles it instead.
                            if(isSuc == false) {
                                Logger.w(TAG, "key:%s, dispatcherExtensionHeaders by titan", headName);
                                TitanCustomHeaderDispather.handleCustomHeaders(headName,titanCustomHeaders);
                            }
                        }
                    }
                }

            }
        }, 2000);
    }

    /**
     * True only for a non-null body strictly longer than 900000 bytes; a body of exactly 900000
     * bytes passes. For example, a gzipped body of 950000 bytes returns true and one of 300000
     * returns false.
     */
    private boolean isExceedBodySizeLimit(TitanUriResponse titanUriResponse) {
        return titanUriResponse != null && titanUriResponse.body != null && titanUriResponse.body.length > BODY_SIZE_COMPRESSED_LIMIT ? true : false;
    }

    /**
     * titan长连接变化后的回调
     *
     * @param state             连接的状态
     * @param connectionDetails 连接的详细信息
     */
    private void notifyConnectionStatusChange(int state, String connectionDetails) {
        // Counts only successful notifications, so the index logged on failure is the number of
        // listeners that were reached before the failing one.
        int count = 0;
        if (!connectionListeners.isEmpty()) {
            Iterator<TitanConnectionStatusChangeListenerWrapper> iterator = connectionListeners.iterator();
            while (iterator.hasNext()) {
                TitanConnectionStatusChangeListenerWrapper listener = iterator.next();
                try {
                    // Runs on the caller's thread, which for connection reports is pushHandler, so
                    // the listeners are called one after another in queue order.
                    listener.onConnectionChange(state, connectionDetails);
                    count++;
                } catch (RemoteException e) {
                    Logger.e(TAG, "notify connect status change failed! listener:%s(index:%d), e:%s", listener,count ,e.toString());
                    // A listener whose binder call fails is removed from the queue, so a dead
                    // client process is not called again; it has to register anew.
                    iterator.remove();
                }
            }
        } else {
            Logger.w(TAG, "notifyConnectionStatusChange but connectionListeners is empty");
        }
        //本进程直接回调
        TitanServiceLocalProxy.getInstance().handleConnectionStatusChange(state, connectionDetails);
    }

    /**
     * @param channelType 通道类型
     * @param status      连接状态
     * @param statusInfo  状态信息
     */
    private void notifyMultiConnectionStatusInfo(int channelType, int status, String statusInfo) {
        // Runs on a background thread, so the pushHandler thread that reported the status is not
        // held up by remote listeners. Failing listeners are logged but kept, and the in-process
        // proxy is called after the remote listeners.
        ThreadRegistry.dispatchToBackgroundThread(new Runnable() {
            @Override
            public void run() {
                if (!multiConnectStatusListeners.isEmpty()) {
                    Iterator<MultiConnectStatusListenerWrapper> iterator = multiConnectStatusListeners.iterator();
                    while (iterator.hasNext()) {
                        MultiConnectStatusListenerWrapper multiConnectStatusListener = iterator.next();
                        try {
                            if(multiConnectStatusListener != null) {
                                multiConnectStatusListener.onConnectionChange(channelType, status, statusInfo);
                            } else {
                                Logger.w(TAG, "notifyMultiConnectionStatusInfo listener is null!");
                            }
                        } catch (RemoteException e) {
                            // procName identifies the client process whose listener threw.
                            Logger.e(TAG, "notifyMultiConnectionStatusInfo e:%s ,procName:%s", e.getMessage(), multiConnectStatusListener.procName);
                        }
                    }
                }
                //本进程直接回调
                TitanServiceLocalProxy.getInstance().handleMulticonnectionStatusInfo(channelType, status, statusInfo);
            }
        });
    }

    /**
     * Called on the oversized-transaction retry path of OnTitanTaskEnd. A null URL or message is
     * turned into an empty string before it is stored, and the status code is stored as decimal
     * text.
     */
    private void reportcmtv(String url, String headerResp, int statusCode) {
        Map<String, String> tag = new HashMap<>();
        String urlTem = url == null ? "" : url;
        String headerRespTem = headerResp == null ? "" : headerResp;
        tag.put("url", urlTem);
        tag.put("errorMsg", headerRespTem);
        tag.put("errorCode", String.valueOf(statusCode));
        Objects.requireNonNull(ITracker.cmtKV());
    }

    /**
     * 发生变化更新到config中
     */
    private void updateConfig(TitanNetworkConfig networkConfig) {
        // Stored before the native calls so the next initConfig compares against this config even
        // if a later step throws.
        this.config = networkConfig;
        TitanLogic.SetCloseInvokeAppEvent(TitanNative.isInvokeAppEventOnSession());
        TitanLogic.SetBackgroundReconnectTimeout(TitanLogic.getBackgroundReconnectTimeout());
        TitanLogic.SetMulticastHttpSyncUrl(networkConfig.multicastHttpSyncUrl == null ? "" : networkConfig.multicastHttpSyncUrl);
        // The native config is built from the host configs carried by the client config; only the
        // copies in netConfig are adjusted below.
        NetworkConfig netConfig = new NetworkConfig(networkConfig.hostNetConfigs);
        HostNetConfig hostNetConfigs[] = netConfig.hostNetConfigs;
        if (hostNetConfigs != null && hostNetConfigs.length > 0) {
            for (int i = 0; i < netConfig.hostNetConfigs.length; i++) {
                if (netConfig.hostNetConfigs[i] != null) {
                    // Type 1 entries are the main long link host and get noopSysalarm from the
                    // app's biz delegate, deciding whether heartbeats use the system alarm. Type 2
                    // entries, the multicast link, are only logged, and other types pass through
                    // unchanged.
                    if (netConfig.hostNetConfigs[i].type == 1) {
                        netConfig.hostNetConfigs[i].noopSysalarm = Titan.getAppDelegate().getBizFuncDelegate().heartBeatNeedUseSysAlarm();
                        Logger.i(TAG, "mainTitanLinkHost:%s noopSysalarm:%s", TitanLogic.MAIN_LONG_LINK_HOST, netConfig.hostNetConfigs[i].noopSysalarm);
                    } else if (netConfig.hostNetConfigs[i].type == 2) {
                        Logger.i(TAG, "multicastLongLinkHost:" + TitanLogic.MULTICAST_LONG_LINK_HOST);
                    }
                }
            }
        }
        // The host and heartbeat settings are handed over before onPreLinkInfoChange and Start, so
        // the link that Start brings up uses the values just set.
        TitanLogic.SetNetworkConfig(netConfig);
        TitanLogic.SetHeartbeatInterval(networkConfig.heartbeatIntervaleMaps);

        TitanLogic.onPreLinkInfoChange();
        TitanLogic.Start(networkConfig.getAppId());
        // The server ping switch is applied after Start, with the value read from the biz delegate
        // at this point.
        boolean svrClosePring = Titan.getAppDelegate().getBizFuncDelegate().svrClosePing();
        TitanLogic.SetCloseSvrPing(svrClosePring);
        Logger.i(TAG, "updateConfig succ,svrClosePing:%s config:%s",svrClosePring,networkConfig);
    }

    /**
     * Performs a multicast sync over plain HTTP on the native layer's request. Any null argument
     * drops the request without a call; the headers arrive as a JSON object string.
     */
    @Override
    public void DoMulticastSync(String url, String headers, byte[] body) {
        Logger.i(TAG, "DoMulticastSync");
        if (url == null || headers == null || body == null) {
            return;
        }
        try {
            // A headers string that is not valid JSON throws JSONException, which the outer catch
            // logs, so no request is sent.
            HashMap<String, String> headersMap = JSONFormatUtils.json2Map(new JSONObject(headers));
            if (headersMap != null) {
                // The POST runs through the app's HTTP delegate and finishes asynchronously. Only
                // a non-null response body is handed back to native code; failures and exceptions
                // while processing are just logged, so native code gets no reply for them.
                Titan.getAppDelegate().getHttpRequestDelegate().sendHttpRequest("POST", url, headersMap, body, null, new ITitanAppDelegate.IHttpRequestCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        Logger.e(TAG, "DoMulticastSync:OnFailure:" + e.getMessage());
                    }

                    @Override
                    public void onResponse(int statusCode, Map<String, String> headers, byte[] responseBody) {
                        try {
                            if (responseBody != null) {
                                TitanLogic.OnMulticastSyncResp(responseBody);
                            } else {
                                Logger.i(TAG, "responseBody is null");
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, "msg:" + e.getMessage());
                        }
                    }
                });
            } else {
                Logger.i(TAG, "headersMap is null ignore this request");
            }
        } catch (Exception e) {
            Logger.e(TAG, "e:" + e.getMessage());
        }
    }

    /**
     * Returns the app files directory path, or null when no context is set or an exception is
     * thrown along the way.
     */
    @Override
    public String GetAppFilePath() {
        if (context == null) {
            return null;
        }

        try {
            File file = context.getFilesDir();
            if (!file.exists())
                file.createNewFile();
            return file.toString();
        } catch (Exception e) {
            Logger.e(TAG, "", e);
            return null;
        }
    }

    /**
     * Returns a fresh HashMap copy, so the caller can change it without touching the shared
     * customHeaders map. A failure during the copy is logged and whatever was copied so far is
     * returned.
     */
    @Override
    public HashMap<String, String> GetCustomHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        try {
            headers.putAll(customHeaders);
            Logger.i(TAG, "GetCustomHeaders:%s", headers.toString());
        } catch (Throwable throwable) {
            Logger.e(TAG, "GetCustomHeaders:%s", throwable.getMessage());
        }
        return headers;
    }

    /**
     * The remote interface takes priority when set. When it is null or its binder call throws
     * RemoteException, the locally registered downgrade listener supplies the config.
     */
    @Override
    public TitanDowngradeConfig GetDowngradeConfig() {
        try {
            if (getDowngradeConfigInterface != null) {
                Logger.i(TAG, "getDowngradeConfigInterface not null");
                return getDowngradeConfigInterface.GetDowngradeConfig();
            } else {
                Logger.i(TAG, "getDowngradeConfigInterface is null");
                return Titan.getTitanDowngradeConfigListener().getTitanDowngradeConfig();
            }
        } catch (RemoteException e) {
            Logger.i(TAG, " remoteException:e:" + e.getMessage());
            return Titan.getTitanDowngradeConfigListener().getTitanDowngradeConfig();
        }
    }

    @Override
    public String GetDowngradeKeyList() throws RemoteException {
        // Passed straight to the native layer; the result is whatever native code returns.
        return TitanLogic.GetDowngradeKeyList();
    }

    /**
     * Always returns false and does nothing with the string.
     */
    @Override
    public boolean OnTitanReportMulticast(String s) {
        return false;
    }

    @NonNull
    @Override
    public HashMap<String, String> GetPreLinkShardKeyInfo(@Nullable String[] keys) {

        // Delegates the shard key lookup to the biz delegate; keys may be null and is passed on as
        // is.
        HashMap<String, String> result = Titan.getAppDelegate().getBizFuncDelegate().getPreLinkShardKeyInfo(keys);
        Logger.i(TAG, "GetPreLinkShardKeyInfo:keys:%s, reslult:%s", Arrays.toString(keys), result);
        return result;
    }

    /**
     * First call loads and caches the app info; later calls return the cached object until
     * OnTitanError or onAppInfoChange replaces it. If the provider returns null, the cache stays
     * null and the next call asks again.
     */
    @Override
    public TitanAppInfo GetTitanAppInfo() {
        synchronized (appinfoLock) {
            if (cacheAppinfo == null) {
                cacheAppinfo = GetTitanAppInfoNoCache();
            } else {
                Logger.i(TAG, "GetTitanAppInfo call in java, appInfo:%s", cacheAppinfo);
            }
            return cacheAppinfo;
        }

    }

    @Override
    public void MulticastEnterGroup(int bizType, String groupId, boolean initStatus) throws RemoteException {
        // initStatus is logged as needSync; it is forwarded to the native call unchanged.
        Logger.i(TAG, "MulticastEnterGroup bizType:%d,groupId:%s,needSync:%s", bizType, groupId, initStatus);
        TitanLogic.MulticastEnterGroup(bizType, groupId, initStatus);
    }

    @Override
    public void MulticastLeaveGroup(int bizType, String groupId) throws RemoteException {
        Logger.i(TAG, "MulticastLeaveGroup bizType:%d,groupId:%s", bizType, groupId);
        // Forwarded to the native layer unchanged.
        TitanLogic.MulticastLeaveGroup(bizType, groupId);
    }

    @Override
    public void OnCommonScheduleInfo(String configJsonStr) {
        // Only posts and returns; the schedule listener runs later on pushHandler, after anything
        // posted earlier.
        pushHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.i(TAG, "OnCommonScheduleInfo async");
                OnCommonScheduleInfoOld(configJsonStr);
            }
        });
    }

    /**
     * Any exception thrown by the schedule listener is caught and logged so it cannot escape the
     * pushHandler thread.
     */
    public void OnCommonScheduleInfoOld(String configJsonStr) {
        try {
            Titan.getScheduleInfoChangeListener().OnScheduleInfoChange(configJsonStr);
        } catch (Exception e) {
            Logger.e(TAG, "exception:" + e.getMessage());
        }
    }

    @Override
    public void OnExtensionInfo(int type, String extensionInfoJsonStr) {
        // Posted to pushHandler like the other native notifications, so extension info is handled
        // in arrival order.
        pushHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.i(TAG, "OnExtensionInfo async");
                OnExtensionInfoOld(type, extensionInfoJsonStr);
            }
        });
    }

    /**
     * Type 2 carries custom header JSON and goes to doDispatcherExtensionHeaders; every other type
     * goes to the extension info listener untouched. An empty type 2 payload is only logged.
     */
    public void OnExtensionInfoOld(int type, String extensionInfoJsonStr) {
        try {
            // 2: custom header extension
            if (type == 2) {
                if (!TextUtils.isEmpty(extensionInfoJsonStr)) {
                    doDispatcherExtensionHeaders(extensionInfoJsonStr);
                } else {
                    Logger.e(TAG, "KTitanEhCustomHeader is null");
                }
            } else {
                Titan.getExtensionInfoListener().OnExtensionInfoListener(type, extensionInfoJsonStr);
            }
        } catch (Exception e) {
            Logger.e(TAG, "exception:" + e.getMessage());
        }
    }

    @Override
    public void OnHostCnameChange(String host, String cname, boolean isOpenIpv6) throws RemoteException {
        // Forwarded directly on the calling thread, unlike the posted callbacks.
        TitanLogic.OnHostCnameChange(host, cname, isOpenIpv6);
    }

    @Override
    public void OnHostCnameMapChange(Map map, boolean isOpenIpv6) throws RemoteException {
        // A null or empty map is ignored. The raw Map is cast to HashMap<String, String>, so
        // callers must pass a HashMap with string keys and values.
        if (map != null && map.size() > 0) {
            TitanLogic.OnHostCnameMapChange((HashMap<String, String>) map, isOpenIpv6);
        }
    }

    /**
     * Parses a JSON array of multicast messages, decodes payloads, and delivers them on a
     * background thread. The method returns true in every case, including empty or unparsable
     * input, so the native layer never sees a rejection.
     */
    @Override
    public boolean OnMulticastData(String json) {
        Logger.i(TAG, "OnMulticastData");
        if (TextUtils.isEmpty(json)) {
            return true;
        }
        final List<TitanMulticastMsg> titanMulticastMsgs = JSONFormatUtils.fromJson2List(json, TitanMulticastMsg.class);

        if (titanMulticastMsgs == null) {
            return true;
        }

        // Decoding happens on the calling thread before dispatch, so every filter sees the decoded
        // text.
        convertBase64PayLoad2Str(titanMulticastMsgs);
        Logger.v(TAG, "onMulticastData:" + titanMulticastMsgs.toString());
        // Messages are delivered in list order; each one goes to the main process filter, then to
        // other processes' filters, then to the local proxy if still unhandled.
        ThreadRegistry.dispatchToBackgroundThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < titanMulticastMsgs.size(); i++) {
                    TitanMulticastMsg titanMulticastMsg = titanMulticastMsgs.get(i);
                    if (titanMulticastMsg != null) {
                        boolean handled = false;
                        int bizType = titanMulticastMsg.getBizType();
                        String groupId = titanMulticastMsg.getGroupId();
                        // Looked up again for each message, so a filter registered or replaced
                        // during delivery is used from the next message on.
                        TitanMulticastMsgFilterWrapper mainProcFilter = findMainProcMulticastFilter();
                        if (mainProcFilter != null) {
                            try {
                                handled = mainProcFilter.onRecvTitanMulticastMsg(bizType, groupId, titanMulticastMsg);
                            } catch (RemoteException e) {
                                Logger.w(TAG, "main filter onRecvMulticast exception, bizType:%d,groupId:%s", bizType, groupId);
                                // 第一条消息分发失败时重新同步组列表
                                if (i == 0 && AbTest.instance().isFlowControl("ab_enable_sync_goupIdList_57000",false)) {
                                    // Passing null clears the native group list. This happens only
                                    // when the first message of a batch failed and the experiment
                                    // switch is on; failures on later messages only log.
                                    SetMulticastGroupList(null);
                                    Logger.i(TAG,"sync_goupIdList_when_OnMulticastData");
                                }
                            }
                        }
                        if (!handled) {
                            // The other processes' filters are asked only when the main process
                            // filter is absent, returned false or threw.
                            Iterator<TitanMulticastMsgFilterWrapper> iterator = multicastMsgFilters.iterator();
                            while (iterator.hasNext()) {
                                TitanMulticastMsgFilterWrapper titanMulticastMsgFilterWrapper = iterator.next();
                                try {
                                    // The main process entry is skipped here because it was
                                    // already asked above.
                                    if (!TextUtils.equals(titanMulticastMsgFilterWrapper.procName, packageName)) {
                                        if (titanMulticastMsgFilterWrapper.onRecvTitanMulticastMsg(bizType, groupId, titanMulticastMsg)) {
                                            handled = true;
                                            break;
                                        }
                                    }
                                } catch (RemoteException e) {
                                    Logger.w(TAG, "filter onRecvMulticast exception, bizType:%d,groupId:%s", bizType, groupId);
                                }
                            }
                        }

                        Logger.d(TAG, "OnMulticastData:push handled by app: %s, bizType:%d,groupId:%s", (handled ? "true" : "false"), bizType, groupId);
                        // Unhandled messages still reach the in-process proxy, so a message is
                        // never silently dropped once parsed.
                        if (!handled) {
                            Logger.w(TAG, "OnMulticastData:push message Unhandled by app: false, bizType:%d,groupId:%s", bizType, groupId);
                            TitanServiceLocalProxy.getInstance().handleMulticast(bizType, groupId, titanMulticastMsg);
                        }
                    }
                }
            }
        }, 0);

        return true;
    }

    /**
     * Posts the refresh to pushHandler and returns at once to the native caller.
     */
    @Override
    public void OnRefreshMulticastGroupList() {
        pushHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.i(TAG, "OnRefreshMulticastGroupList async");
                OnRefreshMulticastGroupListOld();
            }
        });

    }

    /**
     * Asks the remote provider to push a fresh group list. Without a provider, or when its binder
     * call fails, the native group list is cleared by passing null.
     */
    public void OnRefreshMulticastGroupListOld() {
        try {
            if (refreshGroupInfoList != null) {
                Logger.i(TAG, "OnRefreshMulticastGroupList not null");
                refreshGroupInfoList.OnRefreshMulticastGroupList();
            } else {
                Logger.i(TAG, "refreshGroupInfoList is null set emtpy");
                SetMulticastGroupList(null);
            }
        } catch (RemoteException e) {
            Logger.i(TAG, "OnRefreshMulticastGroupList:e:" + e.getMessage());
            SetMulticastGroupList(null);
        }
    }

    @Override
    public void OnSuspendWake(long timeMs) throws RemoteException {
        // Forwarded directly to the native layer with the suspend time in milliseconds.
        TitanLogic.OnSuspendWake(timeMs);
    }

    /**
     * Logs at once on the calling thread, then handles the error on pushHandler. A null error is
     * logged and then ignored.
     */
    @Override
    public void OnTitanError(final TitanError error) {
        Logger.i(TAG, "OnTitanError error:%s", error == null ? "null" : error.toString());
        pushHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    return;
                }
                // Collected fields go into the scene report at the end; for token errors they also
                // carry the masked token and uid.
                Map<String, String> infos = new HashMap<>();

                // 622/623/624: token errors
                if ((622 == error.errorCode) || (623 == error.errorCode) || (624 == error.errorCode)) {
                    // Codes 622, 623 and 624 are token errors. needNotify decides whether the
                    // app's token error listener is called and which error report code is used.
                    boolean needNotify = false;
                    synchronized (appinfoLock) {
                        //更新缓存数据
                        cacheAppinfo = GetTitanAppInfoNoCache();
                        // The cache is refreshed from the provider before comparing, so the check
                        // uses the latest token rather than a stale one.
                        if (cacheAppinfo != null) {
                            // Recorded before any clearing below, so the report shows the token
                            // that was current when the error arrived, in masked form.
                            infos.put("access_token", TitanUtil.transformAccessTokenToPrint(cacheAppinfo.accessToken));
                            infos.put("uid", cacheAppinfo.uid);
                            // A case-insensitive match means the server rejected the very token
                            // the app holds; for example errorMsg "ABC" matches accessToken "abc".
                            // A different or empty token leaves needNotify false.
                            if (!TextUtils.isEmpty(cacheAppinfo.accessToken) && cacheAppinfo.accessToken.equalsIgnoreCase(error.errorMsg)) {
                                needNotify = true;
                            }
                            if (needNotify) {
                                // 错误和当前的accessToken相同，表示这个accessToken失效了
                                Logger.w(TAG, "accessToken %s is same as errorMsg, clear uid and accessToken", TitanUtil.transformAccessTokenToPrint(cacheAppinfo.accessToken));
                                cacheAppinfo.accessToken = "";
                                cacheAppinfo.uid = "";
                            }
                            // Native code is told the app info changed even when nothing was
                            // cleared, so it reloads the refreshed values.
                            TitanLogic.OnAppInfoChange();
                        } else {
                            Logger.w(TAG, "OnTitanError GetTitanAppInfo null");
                            // With no app info at all, the error is passed to the app as well,
                            // since nothing local can be checked.
                            needNotify = true;
                        }
                    }
                    // Report code 101 marks a token error passed to the app; 102 marks one that
                    // did not match the current token and was only reported.
                    if (needNotify) {
                        Titan.getTitanTokenErrorListener().onTitanTokenError(error.errorCode, error.errorMsg);
                        Titan.getReporter().errorReport(1, 101, new StringBuilder().append(error.errorCode).append("").toString(), null);
                    } else {
                        Titan.getReporter().errorReport(1, 102, new StringBuilder().append(error.errorCode).append("").toString(), null);
                    }
                }
                // Every error, token related or not, ends with one scene report carrying its code
                // and message.
                infos.put("error_code", new StringBuilder().append("").append(error.errorCode).toString());
                infos.put("error_msg", "" + error.errorMsg);
                Titan.getReporter().titanSceneReport(1, 1, null, infos, null, null);
            }
        });
    }

    /**
     * Takes a map from biz type to a push list. Returns false only for a null or empty map;
     * otherwise it returns true at once and delivers on a background thread.
     */
    @Override
    public boolean OnTitanPush(final String pushTag, final HashMap<Integer, TitanPushBizList> pushResp) {
        // No dispatch happens for an empty map; false lets the native caller see that nothing was
        // accepted.
        if (pushResp == null || pushResp.isEmpty()) {
            Logger.e(TAG, "OnTitanPush but pushResp is empty.");
            return false;
        }
        ThreadRegistry.dispatchToBackgroundThread(new Runnable() {
            @Override
            public void run() {

                final Iterator<Map.Entry<Integer, TitanPushBizList>> iterator = pushResp.entrySet().iterator();
                while (iterator.hasNext()) {
                    final Map.Entry<Integer, TitanPushBizList> entry = iterator.next();
                    final int bizType = entry.getKey();
                    final TitanPushBizList titanPushMessage = entry.getValue();
                    // A null list or list holder for a biz type is logged and skipped; the other
                    // biz types in the map are still delivered.
                    final List<TitanPushBizInfo> pushMessages = titanPushMessage == null ? null : titanPushMessage.getPushBizInfosList();
                    if (pushMessages == null) {
                        Logger.e(TAG, "bizType:%d, pushMessages is empty.", bizType);
                        continue;
                    }

                    final Iterator<TitanPushBizInfo> pushIterator = pushMessages.iterator();
                    while (pushIterator.hasNext()) {
                        final TitanPushBizInfo pushMessage = pushIterator.next();
                        boolean handled = false;
                        // Looked up per message, so each message sees the current main process
                        // filter.
                        TitanPushMessageFilterWrapper mainProcFilter = findMainProcPushFilter();
                        if (mainProcFilter != null) {
                            try {
                                handled = mainProcFilter.onRecvNew(bizType, pushMessage);
                            } catch (RemoteException e) {
                                Logger.w(TAG, "main filter onRecv exception, bizType:%d", bizType);
                            }
                        }
                        // Same order as multicast: main process filter first, then each other
                        // process's filter until one returns true.
                        if (!handled) {
                            Iterator<TitanPushMessageFilterWrapper> filterIterator = filters.iterator();
                            while (filterIterator.hasNext()) {
                                TitanPushMessageFilterWrapper titanPushMessageFilterWrapper = filterIterator.next();
                                try {
                                    // Filters registered under the main package name are skipped
                                    // here because that one was already asked.
                                    if (!TextUtils.equals(titanPushMessageFilterWrapper.procName, packageName)) {
                                        if (titanPushMessageFilterWrapper.onRecvNew(bizType, pushMessage)) {
                                            handled = true;
                                            break;
                                        }
                                    }
                                } catch (RemoteException e) {
                                    Logger.w(TAG, "filter onRecv exception, bizType:%d", bizType);
                                }
                            }
                        }

                        Logger.d(TAG, "push handled by app: %s, bizType:%d", (handled ? "true" : "false"), bizType);
                        if (!handled) {
                            Logger.w(TAG, " push message Unhandled by app: false, bizType:%d", bizType);
                            // The last argument tells the local proxy whether the main process had
                            // any push filter registered when this message was delivered.
                            TitanServiceLocalProxy.getInstance().handlePush(bizType, pushMessage, mainProcFilter == null);
                        }
                    }
                }
            }
        }, 0);
        // True means the messages were accepted for delivery, not that any filter handled them.
        return true;
    }

    @Override
    public void OnTitanReportPush(TitanPushProfile profile) {
        Logger.i(TAG, "OnTitanReportPush profile:%s", profile == null ? "null" : profile.toString());
        // Only the main process's task info handler receives push profiles; without one the
        // profile is dropped.
        final TitanTaskInfoHandler taskInfoHandler = findTaskInfoHandler(packageName);
        if (taskInfoHandler == null) {
            Logger.e(TAG, "titanTaskInfoHandler is null");
            return;
        }
        if (profile != null) {
            try {
                // The profile crosses the process boundary as a JSON string rather than as an
                // object.
                String pushProfileJson = new Gson().toJson(profile);
                taskInfoHandler.handlePushProfile(pushProfileJson);
            } catch (RemoteException e) {
                Logger.e(TAG, "OnTitanReportPush failed! e:%s", e.toString());
            }
        }
    }

    /**
     * Ends an API task: takes its context out of the shared map, shrinks an oversized body, and
     * calls the caller's IPC callback. Every path returns 0.
     */
    @Override
    public int OnTitanTaskEnd(long taskId, TitanError error, TitanUriResponse titanUriResponse) {
        Logger.i(TAG, "OnTitanTaskEnd taskId:%d", taskId);

        TitanApiContext apiContext;
        synchronized (taskMapLock) {
            // Removal under the lock both pairs with the put in startApi and makes a second end
            // for the same id find nothing.
            apiContext = newProtoTaskMap.remove(taskId);
        }
        // Happens for an unknown id or an id already answered, for example the native end that
        // follows a cancelTask result; no callback is made.
        if (apiContext == null) {
            Logger.e(TAG, "OnTitanTaskEnd taskId:%d, but no apiContext", taskId);
            return 0;
        }

        long request_ts = apiContext.LL_send_ts;
        long response_ts = SystemClock.elapsedRealtime();
        NetworkOptExpModel networkOptExpModel = apiContext.networkOptExpModel;
        // Without an error the request is treated as sent; otherwise the error's hasSend flag
        // decides.
        TitanDetailModel titanDetailModel = new TitanDetailModel(request_ts, response_ts, error != null ? error.hasSend : true);

        if (apiContext.request == null) {
            Logger.e(TAG, "OnTitanTaskEnd taskId:%d, but no request", taskId);
        }

        if (apiContext.callBack == null) {
            Logger.e(TAG, "OnTitanTaskEnd taskId:%d, but no callBack", taskId);
        }
        // Defaults are success with no message and send state 0; a non-null error overrides all
        // three.
        int errorCode = TitanApiErrorCode.TITAN_SUCCESS.getValue();
        String errMsg = null;
        int sendState = 0;
        if (error != null) {
            errorCode = error.errorCode;
            errMsg = error.errorMsg;
            sendState = error.sendState;
        }

        // Both flags go into castResponse; Exception remembers a failure of the callback for the
        // retry below.
        boolean isCompressed = false;
        boolean isIgnoreBody = false;
        Exception exception = null;

        try {
            // 响应体过大时先压缩，压缩后仍过大则返回错误码TITAN_API_BIG_BODY
            if (titanUriResponse != null) {
                if (titanUriResponse.body != null) {
                    // Example: a 1200000 byte body exceeds the limit and is gzipped. If it becomes
                    // 300000 bytes it is sent compressed with the success code; if it stays at
                    // 950000 bytes the body is dropped and the code becomes TITAN_API_BIG_BODY.
                    if (titanUriResponse.body.length > BODY_SIZE_COMPRESSED_LIMIT) {
                        titanUriResponse = compressTitanUriResponse(titanUriResponse);
                        //压缩后长度仍然大于设置的限制，那么不返回body
                        isIgnoreBody = isExceedBodySizeLimit(titanUriResponse);
                        // Only gzip output still above the limit leads here; the caller then gets
                        // the URL path as the error message instead of the body.
                        if (isIgnoreBody) {
                            errorCode = TitanApiErrorCode.TITAN_API_BIG_BODY.getValue();
                            final String url = apiContext.request.getUrl();
                            if (url != null) {
                                try {
                                    // Just the path is kept, so query strings are not carried in
                                    // the message. An unparsable URL leaves errMsg unchanged.
                                    errMsg = new URI(url).getPath();
                                    Logger.i(TAG, "this api body too big,record this:" + errMsg);
                                } catch (Exception e) {
                                    Logger.e(TAG, e.getMessage());
                                }
                            }
                        }
                        // Set whenever compression ran, including when the body was then dropped,
                        // so the response reports gzip even with no body.
                        isCompressed = true;
                    }
                }
            }
            // The response is built inside the try, so a failure while building or sending it is
            // caught below and can lead to the retry.
            if (apiContext.callBack != null) {
                apiContext.callBack.onResponse(errorCode, errMsg, castResponse(isCompressed, isIgnoreBody,
                    apiContext.request, titanUriResponse,
                    titanDetailModel, networkOptExpModel), sendState);
            } else {
                Logger.e(TAG, "OnTitanTaskEnd taskId:%d, but apiContext.callBack is null", taskId);
            }
            // The normal end: the callback was reached or was absent, and no exception occurred.
            return 0;
        } catch (Exception e) {
            // Kept for the type check below; any exception type is logged here, but only one kind
            // leads to a second answer.
            exception = e;
            Logger.e(TAG, "OnTitanTaskEnd RemoteException:%s", Log.getStackTraceString(e));
        }
        // binder transaction too large: answer again without the body
        try {
            // A binder transaction that was too large is answered again without body, with
            // TITAN_API_BIG_BODY and the URL path as message. Any other exception ends with no
            // answer to the caller.
            if (exception instanceof TransactionTooLargeException) {
                if (titanUriResponse != null) {
                    errorCode = TitanApiErrorCode.TITAN_API_BIG_BODY.getValue();
                    String path = "";
                    String url = apiContext.request.getUrl();
                    if (url != null) {
                        path = new URI(url).getPath();
                        Logger.i(TAG, "this api requestbody and RespBody too big,record this:" + path);
                    }

                    // Compression is reported as off and the body as null, so only status,
                    // headers, request and timing cross the binder this time.
                    TitanApiResponse.Builder builder = TitanApiResponse.with().code(titanUriResponse.statusCode).headers(titanUriResponse.headers).isGizpCompressed(false).request(apiContext.request).bodyBytes(null).titanDetailModel(titanDetailModel);
                    if (builder != null && networkOptExpModel != null) {
                        builder.networkOptExpModelJson(NetworkOptExpModel.toJsonStr(networkOptExpModel));
                    }
                    TitanApiResponse titanApiResponse = builder != null ?
                        builder.build() : null;
                    if (apiContext.callBack != null) {
                        apiContext.callBack.onResponse(errorCode, path, titanApiResponse, sendState);
                    } else {
                        Logger.e(TAG, "OnTitanTaskEnd taskId:%d, but apiContext.callBack is null", taskId);
                    }
                    // The oversize event is recorded with the URL, path and code.
                    reportcmtv(apiContext.request.getUrl(), path, errorCode);
                }
                return 0;
            }

        } catch (Throwable e1) {
            Logger.e(TAG, "retry_transactionTooLarge too large e:%s", e1.getMessage());
        }

        // Reached when the retry path threw or the exception was of another kind; 0 is returned as
        // on every other path.
        return 0;
    }

    /**
     * @param channelId      通道id
     * @param host           地址
     * @param longlinkStatus 连接状态
     * @param info           长连接信息
     */
    @Override
    public void ReportChannelState(final long channelId, @Nullable final String host, final int longlinkStatus, @Nullable final LongLinkInfo
        info) {
        // Hands channel state to the biz delegate on pushHandler, keeping it in order with the
        // other connection reports.
        pushHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.i(TAG, "ReportChannelState channelId:%d, host:%s, longlinkStatus:%d, info:%s", channelId, host, longlinkStatus, info);
                Titan.getAppDelegate().getBizFuncDelegate().ReportChannelState(channelId, host, longlinkStatus, info);
            }
        });
    }

    @Override
    public void ReportConnectStatus(final String host, final int status, final int longlinkStatus, final LongLinkInfo info) {
        // Posted so status handling runs on pushHandler; the listeners are then called from that
        // thread.
        pushHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.i(TAG, "ReportConnectStatus async");
                ReportConnectStatusOld(host, status, longlinkStatus, info);
            }
        });
    }

    /**
     * Records the status, caches main link details, notifies listeners for the main host, and
     * sends a channel type 1 or 2 notification for either known host. Reports for any other host
     * only get recorded and logged.
     */
    public void ReportConnectStatusOld(String host, final int status, final int longlinkStatus, final LongLinkInfo info) {
        NetLogRecordUtils.recordTitanConnect(longlinkStatus);
        Logger.i(TAG, "ReportConnectStatus:host:%s", host);
        if (TextUtils.equals(TitanLogic.MAIN_LONG_LINK_HOST, host)) {
            Logger.i(TAG, " host:%s , connect info status:%d , long link status:%d , info:%s", host, status, longlinkStatus, info);
            // The five session statuses are not cached, so the cached connect status only holds
            // link level states such as connected; the session state is checked separately through
            // isSessionDone.
            if (longlinkStatus != Titan.LONGLINK_STATUS_SESSION_UNKNOW && longlinkStatus != Titan.LONGLINK_STATUS_SESSION_DONE_NO_AUTH && longlinkStatus != Titan.LONGLINK_STATUS_SESSION_DONE_AUTH &&
                longlinkStatus != Titan.LONGLINK_STATUS_SESSION_FAIL_NO_AUTH && (longlinkStatus != Titan.LONGLINK_STATUS_SESSION_FAIL_AUTH)) {
                TitanClientCacheInfo.getInstance().setConnectStatus(longlinkStatus);
            }
            // Status 4 is when address details are stored in the cache; other statuses leave the
            // last stored addresses in place.
            if (status == 4) {
                TitanClientCacheInfo.getInstance().setlonglinkLocalIp(info.localIP);
                TitanClientCacheInfo.getInstance().setlonglinkLocalPort(info.localPort);
                TitanClientCacheInfo.getInstance().setLongLinkRemoteIp(info.remoteIP);
                TitanClientCacheInfo.getInstance().setLongLinkRemotePort(info.remotePort);

            }

            // Details are sent as a JSON string. A field that fails to convert stops the object
            // there, and the remaining fields are left out.
            JSONObject connectDetails = new JSONObject();
            try {
                connectDetails.put("localIp", info.localIP);
                // localPort is a string and is converted to a number; a non-numeric value throws
                // and is caught by the generic handler below.
                connectDetails.put("localPort", Integer.parseInt(info.localPort));//local ip and port
                connectDetails.put("remoteIp", info.remoteIP);
                connectDetails.put("remotePort", info.remotePort);
            } catch (JSONException e) {
                Logger.e(TAG, "ReportConnectStatus JSONException:%s", Log.getStackTraceString(e));
            } catch (Exception e) {
                Logger.e(TAG, "ReportConnectStatus:%s", e.getMessage());
            }
            // Called on every main host report, even when the status was not cached above.
            notifyConnectionStatusChange(longlinkStatus, connectDetails.toString());
        }

        // Channel type 2 marks the multicast long link and type 1 the main long link; the third
        // argument is always an empty string here.
        if (TextUtils.equals(TitanLogic.MULTICAST_LONG_LINK_HOST, host)) {
            notifyMultiConnectionStatusInfo(2, longlinkStatus, "");
        } else if (TextUtils.equals(TitanLogic.MAIN_LONG_LINK_HOST, host)) {
            notifyMultiConnectionStatusInfo(1, longlinkStatus, "");
        }

    }

    @Override
    public void ReportErrorLog(Map<String, String> errorInfo) {
        // Only logs the map; nothing else is done with it.
        Logger.w(TAG, "ReportErrorLog: %s", errorInfo == null ? "null" : errorInfo.toString());
    }

    @Override
    public void ReportLongLinkIP(final int connectType, final int sessionErrType, final String ip, final int port, final int cost) {

    }

    @Override
    public void ReportSession(final int errType, final int errCode, final String ip, final int port, final int cost) {
        pushHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.i(TAG, "ReportSession (%d, %d), ip:%s, port:%d, cost:%d", errType, errCode, ip, port, cost);
                // The pair errType 9 with errCode -3 is skipped entirely; every other combination
                // goes on to the tracking step.
                if (9 == errType && -3 == errCode) {
                    return;
                }
                Map<String, String> infos = new HashMap<>();
                Map<String, Float> perfs = new HashMap<>();
                infos.put("error_type", new StringBuilder().append("").append(errType).toString());
                infos.put("error_code", new StringBuilder().append("").append(errCode).toString());
                infos.put("ip", ip);
                infos.put("port", new StringBuilder().append("").append(port).toString());
                perfs.put("cost", new Float(cost));

                Objects.requireNonNull(ITracker.cmtKV());
            }
        });
    }

    @Override
    public void ReportTask(String taskProfile) {
        // Forwards the task profile string to the main process handler only; if none is registered
        // the profile is logged and dropped.
        final TitanTaskInfoHandler taskInfoHandler = findTaskInfoHandler(packageName);
        if (taskInfoHandler == null) {
            Logger.e(TAG, "taskInfoHandler is null, info:%s", taskProfile);
            return;
        }
        try {
            taskInfoHandler.handle(taskProfile);
        } catch (RemoteException e) {
            Logger.e(TAG, "report task info failed!");
        }
    }

    @Override
    public void ReportTitanProfile(final int type, final String reportJsonStr, final boolean needReport) {
        // Parses one JSON report on pushHandler and routes it by type. A null string is logged and
        // ignored; every branch parses the string again for itself.
        pushHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "ReportTitanProfile type:%d, reportMap:%s needReport:%s", type, reportJsonStr == null ? "null" : reportJsonStr, needReport);
                if (reportJsonStr != null) {
                    try {
                        // The net log recorders see every report type first; a failure here is
                        // logged and routing below continues.
                        TitanTaskReportStructure titanTasReportStructure = JSONFormatUtils.fromJson(reportJsonStr, TitanTaskReportStructure.class);
                        NetLogRecordUtils.recordTitanConnectInfo(type, titanTasReportStructure);
                        NetLogRecordUtils.recordTitanPing(type, titanTasReportStructure);
                        NetLogRecordUtils.recordTitanPush(type, titanTasReportStructure);
                    } catch (Throwable e) {
                        Logger.e(TAG, new StringBuilder().append("ReportTitanProfile: NetLog Exception:").append(e.getMessage()).toString());
                    }

                    // Error reports are flattened into one string map: tags as they are, fileds
                    // without error_msg, and values as decimal strings without error_code.
                    if (type == TitanReportHelper.kTrpMamotError_15) {
                        TitanTaskReportStructure titanTaskFailedStructure = JSONFormatUtils.fromJson(reportJsonStr, TitanTaskReportStructure.class);
                        try {
                            String errMsg = "";
                            long errCode = -1;
                            Map<String, String> tag = new HashMap<>();
                            if (titanTaskFailedStructure.tags != null) {
                                tag.putAll(titanTaskFailedStructure.tags);
                            }
                            if (titanTaskFailedStructure.fileds != null) {
                                // error_msg is removed so it becomes the report message rather
                                // than a tag; a missing key yields null.
                                errMsg = titanTaskFailedStructure.fileds.remove("error_msg");
                                tag.putAll(titanTaskFailedStructure.fileds);
                            }

                            if (titanTaskFailedStructure.values != null) {
                                // A missing error_code leaves -1. The long is narrowed to int for
                                // errorReport, so codes beyond the int range wrap around.
                                Long errCodeTem = titanTaskFailedStructure.values.remove("error_code");
                                errCode = errCodeTem == null ? -1 : errCodeTem;
                                for (Map.Entry<String, Long> entry : titanTaskFailedStructure.values.entrySet()) {
                                    if (entry != null && entry.getKey() != null && entry.getValue() != null) {
                                        tag.put(entry.getKey(), String.valueOf(entry.getValue()));
                                    }
                                }
                            }
                            Titan.getReporter().errorReport(1, (int) errCode, errMsg, tag);
                        } catch (Throwable e) {
                            Logger.e(TAG, "ReportTitanProfile:Exception:" + e.getMessage());
                        }
                    } else if (type == TitanReportHelper.kTrpLinkDoneCost_16) {
                        // A link done report becomes a ConnectDetailModel. Missing tags default to
                        // "0" for the code and "-1" for both grounds; missing costs default to 0.
                        TitanTaskReportStructure titanAppEventInfo = JSONFormatUtils.fromJson(reportJsonStr, TitanTaskReportStructure.class);
                        try {
                            if (titanAppEventInfo != null) {
                                ConnectDetailModel connectDetailModel = new ConnectDetailModel();
                                if (titanAppEventInfo.tags != null) {
                                    connectDetailModel.errorCode = titanAppEventInfo.tags.get("t_code") != null ? titanAppEventInfo.tags.get("t_code") : "0";
                                    connectDetailModel.startGround = titanAppEventInfo.tags.get("t_startground") != null ? titanAppEventInfo.tags.get("t_startground") : "-1";
                                    connectDetailModel.endGround = titanAppEventInfo.tags.get("t_endground") != null ? titanAppEventInfo.tags.get("t_endground") : "-1";
                                }
                                if (titanAppEventInfo.values != null) {
                                    connectDetailModel.tvDnsCost = titanAppEventInfo.values.get("tv_dns") != null ? titanAppEventInfo.values.get("tv_dns") : 0;
                                    connectDetailModel.tvTcpCost = titanAppEventInfo.values.get("tv_tcp") != null ? titanAppEventInfo.values.get("tv_tcp") : 0;
                                    connectDetailModel.tvSessionCost = titanAppEventInfo.values.get("tv_session") != null ? titanAppEventInfo.values.get("tv_session") : 0;

                                }

                                Titan.getAppDelegate().getBizFuncDelegate().onConnectDetailReport(connectDetailModel);
                            } else {
                                Logger.e(TAG, "titanTaskReportStructure tag/values is null! not report");
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, new StringBuilder().append("ReportTitanProfile:Exception:").append(e.getMessage()).toString());
                        }
                    } else {
                        // Other types map to a scene subtype. The scene report is sent only for a
                        // positive subtype with needReport set, while the biz delegate gets every
                        // parsed report.
                        int subType = TitanReportHelper.convertProfileType2SubType(type, true);
                        try {
                            TitanTaskReportStructure titanTasReportStructure1 = JSONFormatUtils.fromJson(reportJsonStr, TitanTaskReportStructure.class);
                            if (subType > 0 && titanTasReportStructure1 != null && needReport) {
                                Titan.getReporter().titanSceneReport(3, subType, titanTasReportStructure1.tags, titanTasReportStructure1.fileds, null, titanTasReportStructure1.values);
                            }

                            if (titanTasReportStructure1 != null) {
                                Titan.getAppDelegate().getBizFuncDelegate().bizReportFromTitan(type, titanTasReportStructure1.tags, titanTasReportStructure1.fileds, titanTasReportStructure1.values);
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, new StringBuilder().append("ReportTitanProfile:Exception:").append(e.getMessage()).toString());
                        }

                    }

                }
            }
        });

    }

    @Override
    public void ReportTitanSession(final String host, final int reqType, final int errType, final int errCode, final
    String ip, final int port, final int cost) {
        // Session results are collected on pushHandler with new_proto set to "true" and the host
        // included, alongside the plain session report.
        pushHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.i(TAG, "ReportTitanSession reqType:%d, errType:%d, errCode:%d, ip:%s, port:%d, cost:%d", reqType, errType, errCode, ip, port, cost);
                Map<String, String> infos = new HashMap<>();
                Map<String, Float> perfs = new HashMap<>();
                infos.put("host", host);
                infos.put("new_proto", "true");
                infos.put("req_type", new StringBuilder().append("").append(reqType).toString());
                infos.put("error_type", new StringBuilder().append("").append(errType).toString());
                infos.put("error_code", new StringBuilder().append("").append(errCode).toString());
                infos.put("ip", ip);
                infos.put("port", new StringBuilder().append("").append(port).toString());
                perfs.put("cost", new Float(cost));

                Objects.requireNonNull(ITracker.cmtKV());
            }
        });
    }

    @Override
    public void ReportTitanTask(final String taskProfile, final boolean inner, final String traceId, final String sourceProcess, final long nativeEndTs, final boolean needReport) {
        // Routes a finished task's profile on pushHandler: to the originating process's task
        // handler when a traceId exists, to the scene report when needReport is set, and always to
        // the net log recorders.
        pushHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "ReportTitanTask taskProfile:%s needReport:%s", taskProfile, needReport);
                if (!TextUtils.isEmpty(taskProfile)) {
                    TitanTaskReportStructure titanTasReportStructure = JSONFormatUtils.fromJson(taskProfile, TitanTaskReportStructure.class);
                    try {
                        if (titanTasReportStructure != null) {

                            // Only traced tasks go to a process handler; an empty sourceProcess
                            // falls back to the main process handler.
                            if(!TextUtils.isEmpty(traceId) ) {
                                TitanTaskInfoHandler titanTaskInfoHandler = findTaskInfoHandler(sourceProcess);
                                if( titanTaskInfoHandler != null) {
                                    titanTaskInfoHandler.handleTitanTask(titanTasReportStructure.tags, titanTasReportStructure.fileds, titanTasReportStructure.values, traceId,nativeEndTs);
                                } else {
                                    Logger.e(TAG, "ReportTitanTask titanTaskInfoHandler is null ");
                                }

                            }

                            // The inner flag picks the scene subtype so inner and outer tasks are
                            // reported apart.
                            int subType = TitanReportHelper.convertTitanTasksubType(inner, true);
                            if (needReport) {
                                Titan.getReporter().titanSceneReport(2, subType, titanTasReportStructure.tags, titanTasReportStructure.fileds, null, titanTasReportStructure.values);
                            }
                        }
                        try {
                            // Recorded even when parsing returned null; the recorders receive the
                            // null structure.
                            NetLogRecordUtils.recordTitanApiInfo(inner, titanTasReportStructure);
                            NetLogRecordUtils.recordTitanInnerInfo(inner, titanTasReportStructure);
                        } catch (Exception e) {
                            Logger.e(TAG, "ReportTitanTask: NetLog Exception:" + e.getMessage());
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, new StringBuilder().append("ReportTitanTask:Exception:").append(e.getMessage()).toString());
                    }
                }
            }
        });

    }

    @Override
    public void SetDowngradeConfig(TitanDowngradeConfig titanDowngradeConfig) throws RemoteException {
        // Forwarded directly; initConfig also calls this for a non-null downgrade config.
        TitanLogic.SetDowngradeConfig(titanDowngradeConfig);
    }

    @Override
    public void SetForceIpv6(boolean forceIpv6) throws RemoteException {
        TitanLogic.SetForceIpv6(forceIpv6);
    }

    @Override
    public void SetHostDebugIpConfig(String host, int[] ports, String[] ips, boolean loadImmediately) throws RemoteException {
        // An empty host means the main long link host, so debug IPs can be set without knowing its
        // name.
        TitanLogic.SetHostIpConfig((TextUtils.isEmpty(host) ? TitanLogic.MAIN_LONG_LINK_HOST : host), ports, ips, loadImmediately);
    }

    @Override
    public void SetHostIpConfig(String host, int[] ports, String[] ips, boolean loadImmediately) throws RemoteException {
        // Unlike the debug variant, the host is passed through as given.
        TitanLogic.SetHostIpConfig(host, ports, ips, loadImmediately);
    }

    @Override
    public void SetMulticastGroupList(MulticastGroupInfo[] infoList) {
        // Null is a valid input used elsewhere in this class to clear the group list.
        TitanLogic.SetMulticastGroupList(infoList);
    }

    /**
     * Asks native code to cancel, then answers the caller itself through OnTitanTaskEnd with a
     * cancel error. Whichever end comes first takes the context; the other finds nothing and is
     * dropped.
     */
    @Override
    public void cancelTask(final long taskId) throws RemoteException {
        Logger.i(TAG, "cancelTask taskId:%d", taskId);
        TitanLogic.CancelTitanTask(taskId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The error carries code -7 with hasSend false, so the detail model reports the
                // request as not sent and the response has no body.
                OnTitanTaskEnd(taskId, new TitanError(10, -7, "user canncel", false, 0), null);
            }
        });
    }

    @Override
    public void confirmPush(int bizType, String pushId, String confirmId) throws RemoteException {

        Logger.i(TAG, "confirmPush bizType:%d, msgId:%s, paylaod:%s", bizType, pushId, confirmId);
        // A confirmation needs both ids; with either one null nothing is sent.
        if(pushId == null|| confirmId == null) {
            return;
        }
        TitanLogic.confirmPush(bizType, pushId, confirmId);
    }

    /**
     * Returns the first multicast filter registered under the main package name, or null when none
     * is.
     */
    @Nullable
    public final TitanMulticastMsgFilterWrapper findMainProcMulticastFilter() {
        if (multicastMsgFilters != null) {
            for (TitanMulticastMsgFilterWrapper filterWrapper : multicastMsgFilters) {
                if (TextUtils.equals(filterWrapper.procName, packageName)) {
                    return filterWrapper;
                }
            }
        }
        return null;
    }

    /**
     * 获取主进程的注册的filter
     */
    @Nullable
    public final TitanPushMessageFilterWrapper findMainProcPushFilter() {
        // Registration keeps one entry per procName, so at most one entry matches the package
        // name.
        if (filters != null) {
            for (TitanPushMessageFilterWrapper filterWrapper : filters) {
                if (TextUtils.equals(filterWrapper.procName, packageName)) {
                    return filterWrapper;
                }
            }
        }
        return null;
    }

    /**
     * An empty mark means the main process handler; otherwise an exact key match is required and
     * null is returned when missing.
     */
    @Nullable
    public TitanTaskInfoHandler findTaskInfoHandler(@Nullable String procMark) {
        if (TextUtils.isEmpty(procMark)) {
            Logger.i(TAG, "findTaskInfoHandler procMark is null ,use mainTaskInfoHandler ");
            return titanTaskInfoHandlerMaps.get(packageName);
        }
        return titanTaskInfoHandlerMaps.get(procMark);
    }

    /**
     * Applies the downgrade config, then the network config only when it is valid and differs from
     * the last one applied.
     */
    @Override
    public void initConfig(TitanNetworkConfig networkConfig, TitanDowngradeConfig downgradeCfg) throws RemoteException {
        Logger.i(TAG, "titan initConfig config:%s, downgradeConfig:%s", networkConfig, downgradeCfg);

        // Runs before the network config check, so a downgrade config is applied even when the
        // network config is rejected.
        if (downgradeCfg != null) {
            SetDowngradeConfig(downgradeCfg);
        }

        // checkIsNull rejects a config lacking required values; the stored config stays as before.
        if (networkConfig == null || networkConfig.checkIsNull()) {
            Logger.e(TAG, "Network config params null:" + networkConfig);
            return;
        }
        // Equal configs are skipped, so repeated initConfig calls from several processes do not
        // restart the native layer.
        if (this.config == null) {
            updateConfig(networkConfig);
        } else if (!this.config.equals(networkConfig)) {
            updateConfig(networkConfig);
        }
    }

    @Override
    public void makesureLongLinkConnected() throws RemoteException {
        // Does nothing but log while the main long link host name is empty.
        if (!TextUtils.isEmpty(TitanLogic.MAIN_LONG_LINK_HOST)) {
            TitanLogic.MakeSureLonglinkConnected(TitanLogic.MAIN_LONG_LINK_HOST);
        } else {
            Logger.w(TAG, "MAIN_LONG_LINK_HOST is null ignore makesureLongLinkConnected");
        }
    }

    @Override
    public void onAppInfoChange() {
        // Reloads app info on pushHandler under the lock and tells native code only about a real
        // change.
        pushHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (appinfoLock) {
                    TitanAppInfo newAppinfo = GetTitanAppInfoNoCache();
                    // The comparison ignores the common payload, so a change limited to it updates
                    // the cache without triggering a native reload.
                    if (cacheAppinfo == null || (!cacheAppinfo.equalsIgnoreCommonPayload(newAppinfo))) {
                        cacheAppinfo = newAppinfo;
                        TitanLogic.OnAppInfoChange();
                        Logger.i(TAG, "real AppInfoChange:%s", newAppinfo);
                    } else {
                        //更新缓存数据
                        cacheAppinfo = newAppinfo;
                        Logger.w(TAG, "ignore same appinfo!");
                    }
                }
            }
        });
    }

    /**
     * Merges the given headers into the shared map; a null or empty map is ignored and existing
     * keys are overwritten by new values.
     */
    @Override
    public void onChangeCustomHeaders(Map headers) throws RemoteException {
        try {
            if (headers != null && headers.size() > 0) {
                HashMap<String, String> titanCustomHeaders = (HashMap<String, String>) headers;
                Logger.i(TAG, "onChangeConfigHeaders:%s", titanCustomHeaders);
                // The concurrent map rejects null keys and values; the resulting exception is
                // caught below, possibly after part of the map was copied.
                customHeaders.putAll(titanCustomHeaders);
            }
        } catch (Throwable e) {
            Logger.e(TAG, "onChangeConfigHeaders:%s", e.getMessage());
        }
    }


    /**
     * Registers one listener per procName and, 50 ms later on pushHandler, sends it the current
     * status so it does not wait for the next change.
     */
    @Override
    public void registerConnectionStatusChangeListener(TitanConnectionStatusChangeListener titanConnectionStatusChangeListener, String procName) {
        Logger.i(TAG, "registerConnectionStatusChangeListener listener:%s, proceName:%s cur listeners size:%s", titanConnectionStatusChangeListener, procName, connectionListeners.size());
        if (titanConnectionStatusChangeListener == null) {
            return;
        }

        // An empty procName gets the current time in milliseconds, so such listeners are never
        // replaced by later registrations and cannot be removed by name.
        if (TextUtils.isEmpty(procName)) {
            procName = String.valueOf(System.currentTimeMillis());
        }
        // An existing listener with the same procName is removed before the new one is added, so a
        // restarted process replaces its old entry.
        Iterator<TitanConnectionStatusChangeListenerWrapper> iterator = connectionListeners.iterator();
        while (iterator.hasNext()) {
            TitanConnectionStatusChangeListenerWrapper listenerWrapper = iterator.next();
            if (listenerWrapper != null) {
                if (TextUtils.equals(listenerWrapper.procName, procName)) {
                    Logger.w(TAG, "registerConnectionStatusChangeListener:procName:%s will be replace", procName);
                    iterator.remove();
                    break;
                }
            }
        }
        TitanConnectionStatusChangeListenerWrapper titanListenerWrapper = new TitanConnectionStatusChangeListenerWrapper(titanConnectionStatusChangeListener, procName);
        connectionListeners.add(titanListenerWrapper);
        // Address details are taken from the cache now, while the status is read when the delayed
        // task runs.
        final JSONObject connectDetails = new JSONObject();
        String localIp = TitanClientCacheInfo.getInstance().getlonglinkLocalIp();
        String localPort = TitanClientCacheInfo.getInstance().getlonglinkLocalPort();
        String remoteIp = TitanClientCacheInfo.getInstance().getLongLinkRemoteIp();
        String remotePort = TitanClientCacheInfo.getInstance().getLongLinkRemotePort();
        try {
            connectDetails.put("localIp", TextUtils.isEmpty(localIp) ? "" : localIp);
            // A cached port that is not numeric stops the object after localIp, so remoteIp and
            // remotePort are left out.
            connectDetails.put("localPort", TextUtils.isEmpty(localPort) ? "" : Integer.parseInt(localPort));//local ip and port
            connectDetails.put("remoteIp", TextUtils.isEmpty(remoteIp) ? "" : remoteIp);
            connectDetails.put("remotePort", TextUtils.isEmpty(remotePort) ? "" : remotePort);
        } catch (
            JSONException e) {
            Logger.e(TAG, "local ip&port parse error");
        } catch (NumberFormatException e) {
            Logger.e(TAG, "local port not number:" + localPort);
        }

        // Only the newly registered listener is told; the other listeners are not notified again.
        pushHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int currentConnectStatus = TitanClientCacheInfo.getInstance().getConnectStatus();
                Logger.i(TAG, "registerConnectionStatusChangeListener:" + TitanLogic.MAIN_LONG_LINK_HOST);
                // 4: connected; 52: connected with uid and token; 51: no push
                if (currentConnectStatus == Titan.LONGLINK_STATUS_CONNECTED && TitanClientCacheInfo.getInstance().isSessionDone(TitanLogic.MAIN_LONG_LINK_HOST)) {
                    // A connected link with a finished session is reported as a session state:
                    // done with auth when uid and token are both non-empty, otherwise done without
                    // auth.
                    TitanAppInfo titanAppInfo = GetTitanAppInfoNoCache();
                    boolean hasUidAndToken = false;
                    if (titanAppInfo != null) {
                        if (!TextUtils.isEmpty(titanAppInfo.uid) && !TextUtils.isEmpty(titanAppInfo.accessToken)) {
                            hasUidAndToken = true;
                        } else {
                            hasUidAndToken = false;
                        }
                    }
                    if (TitanClientCacheInfo.getInstance().isSessionDone(TitanLogic.MAIN_LONG_LINK_HOST) && hasUidAndToken) {
                        currentConnectStatus = Titan.LONGLINK_STATUS_SESSION_DONE_AUTH;
                    } else {
                        currentConnectStatus = Titan.LONGLINK_STATUS_SESSION_DONE_NO_AUTH;
                    }
                }
                try {
                    // A failing binder call is logged; unlike notifyConnectionStatusChange, the
                    // listener stays registered.
                    titanConnectionStatusChangeListener.onConnectionChange(currentConnectStatus, connectDetails.toString());
                } catch (RemoteException e) {
                    Logger.e(TAG, "RemoteException:%s", e.toString());
                }
                Logger.i(TAG, "registerConnectionStatusChangeListener notifyConnectionStatusChange, status:" + currentConnectStatus);
            }
        }, 50);
    }


    /**
     * Same registration rule as the other filters: empty procName becomes a timestamp and an
     * existing entry for the same name is replaced.
     */
    @Override
    public void registerCustomHeaderFilter(TitanCustomHeadersFilter customHeaderFilter, String procName) throws RemoteException {
        if (customHeaderFilter == null) {
            Logger.w(TAG, "registerCustomHeaderFilter is null return!");
            return;
        }
        if (TextUtils.isEmpty(procName)) {
            procName = String.valueOf(System.currentTimeMillis());
        }
        Iterator<TitanCustomHeadersFilterWrapper> iterator = titanCustomHeadersFilters.iterator();
        while (iterator.hasNext()) {
            TitanCustomHeadersFilterWrapper listenerWrapper = iterator.next();
            if (listenerWrapper != null) {
                if (TextUtils.equals(listenerWrapper.procName, procName)) {
                    Logger.w(TAG, "registerCustomHeaderFilter:procName:%s will be replace", procName);
                    iterator.remove();
                    break;
                }
            }
        }
        TitanCustomHeadersFilterWrapper titanListenerWrapper = new TitanCustomHeadersFilterWrapper(customHeaderFilter, procName);
        titanCustomHeadersFilters.add(titanListenerWrapper);
        Logger.i(TAG, "registerCustomHeaderFilter:procName:%s", procName);
    }

    /**
     * Registers one multi-link listener per procName with the same replace-by-name rule.
     */
    @Override
    public void registerMultiConnectStatusListener(ConnectStatusListener connectStatusListener, String procName) {
        if (connectStatusListener == null) {
            Logger.w(TAG, "registerMultiConnectStatusListener is null return!");
            return;
        }
        if (TextUtils.isEmpty(procName)) {
            procName = String.valueOf(System.currentTimeMillis());
        }
        Iterator<MultiConnectStatusListenerWrapper> iterator = multiConnectStatusListeners.iterator();
        while (iterator.hasNext()) {
            MultiConnectStatusListenerWrapper listenerWrapper = iterator.next();
            if (listenerWrapper != null) {
                if (TextUtils.equals(listenerWrapper.procName, procName)) {
                    Logger.w(TAG, "registerMultiConnectStatusListener:procName:%s will be replace", procName);
                    iterator.remove();
                    break;
                }
            }
        }
        MultiConnectStatusListenerWrapper titanListenerWrapper = new MultiConnectStatusListenerWrapper(connectStatusListener, procName);
        multiConnectStatusListeners.add(titanListenerWrapper);
        Logger.i(TAG, "registerMultiConnectStatusListener:procName:%s", procName);
    }

    /**
     * Replaces any multicast filter under the same procName; registering under the main package
     * name makes it the main process filter.
     */
    @Override
    public void registerMultiMessageFilter(TitanMulticastMsgFilter filter, String procName) throws RemoteException {
        if (filter == null) {
            Logger.w(TAG, "registerMultiMessageFilter is null return!");
            return;
        }
        if (TextUtils.isEmpty(procName)) {
            procName = String.valueOf(System.currentTimeMillis());
        }
        Iterator<TitanMulticastMsgFilterWrapper> iterator = multicastMsgFilters.iterator();
        while (iterator.hasNext()) {
            TitanMulticastMsgFilterWrapper listenerWrapper = iterator.next();
            if (listenerWrapper != null) {
                if (TextUtils.equals(listenerWrapper.procName, procName)) {
                    Logger.w(TAG, "registerMultiMessageFilter:procName:%s will be replace", procName);
                    iterator.remove();
                    break;
                }
            }
        }
        TitanMulticastMsgFilterWrapper titanListenerWrapper = new TitanMulticastMsgFilterWrapper(filter, procName);
        multicastMsgFilters.add(titanListenerWrapper);
        Logger.i(TAG, "registerMultiMessageFilter:procName:%s", procName);
    }

    /**
     * Registering under the main package name makes this filter the one asked first for every
     * push.
     */
    @Override
    public void registerPushMessageFilter(TitanPushMessageFilter filter, String procName) throws RemoteException {
        if (filter == null) {
            Logger.w(TAG, "registerPushMessageFilter is null return!");
            return;
        }
        if (TextUtils.isEmpty(procName)) {
            procName = String.valueOf(System.currentTimeMillis());
        }
        Iterator<TitanPushMessageFilterWrapper> iterator = filters.iterator();
        while (iterator.hasNext()) {
            TitanPushMessageFilterWrapper listenerWrapper = iterator.next();
            if (listenerWrapper != null) {
                if (TextUtils.equals(listenerWrapper.procName, procName)) {
                    Logger.w(TAG, "registerPushMessageFilter:procName:%s will be replace", procName);
                    iterator.remove();
                    break;
                }
            }
        }
        TitanPushMessageFilterWrapper titanListenerWrapper = new TitanPushMessageFilterWrapper(filter, procName);
        filters.add(titanListenerWrapper);
        Logger.i(TAG, "registerPushMessageFilter:procName:%s", procName);
    }

    /**
     * Null handler or empty mark is ignored; a new handler for an existing mark replaces the old
     * one.
     */
    @Override
    public void registerTaskInfoHandler(@NonNull TitanTaskInfoHandler handler, @NonNull String procMark) {
        if (handler == null || TextUtils.isEmpty(procMark)) {
            Logger.w(TAG, "registerTaskInfoHandler is null,procMark:%s", procMark);
            return;
        }
        titanTaskInfoHandlerMaps.put(procMark, handler);
        Logger.i(TAG, "registerTaskInfoHandler:porcMark:%s", procMark);
    }

    @Override
    public void reportAppEvent(int state, int startType, String startInfo) throws RemoteException {
        Logger.i(TAG, "reportAppEvent eventType:%d, bizType:%d, payload:%s", state, startType, startInfo);
        // Forwarded to the native layer with the event type and start info unchanged.
        TitanLogic.reportAppEvent(state, startType, startInfo);
    }

    @Override
    public void setForeground(int state) throws RemoteException {
        Logger.i(TAG, "setForeground %d", state);
        // State 1 means foreground and any other value means background; the same flag goes to
        // native code and to the app status broadcast.
        TitanLogic.OnForeground((state == 1) ? true : false);
        AppStatusManager.broadcastAppStatus(state == 1 ? true : false);
    }

    @Override
    public void setGetDowngradeConfigInterface(GetDowngradeConfigInterface getDowngradeConfigInterface) {
        Logger.i(TAG, "setGetDowngradeConfigInterface:" + (getDowngradeConfigInterface != null ? getDowngradeConfigInterface.getClass() : "null"));
        // Null is accepted and switches GetDowngradeConfig back to the local listener.
        this.getDowngradeConfigInterface = getDowngradeConfigInterface;
    }

    @Override
    public void setOnRefreshGroupInfoList(OnRefreshGroupInfoList refreshGroupInfoList) throws RemoteException {
        Logger.i(TAG, "setOnRefreshGroupInfoList:" + (refreshGroupInfoList != null ? refreshGroupInfoList.getClass() : "null"));
        // Null is accepted and makes refresh requests clear the group list.
        this.refreshGroupInfoList = refreshGroupInfoList;
    }

    @Override
    @Deprecated
    public void PrepareSessionConfig() {

    }

    @Override
    public void setPushLogOpen(boolean isOpen) throws RemoteException {
        Logger.i(TAG, "setPushLogOpen %s", isOpen);
        TitanLogic.SetPushLogOpen(isOpen);
    }

    /**
     * Starts an API task and returns its native id, or 0 when native code did not start it, in
     * which case no context is kept and no end callback will come.
     */
    @Override
    public long startApi(final TitanApiRequest titanApiRequest, ITitanApiIPCCallBack callBack, String sourceProcess) throws RemoteException {
        TitanApiContext apiContext = new TitanApiContext();
        apiContext.request = titanApiRequest;
        apiContext.callBack = callBack;
        // The send time uses the monotonic elapsed clock, the same clock OnTitanTaskEnd reads, so
        // wall clock changes do not skew the timing.
        apiContext.LL_send_ts = SystemClock.elapsedRealtime();

        // The experiment model is parsed once here and kept in the context so the end of the task
        // can send it back.
        if (titanApiRequest != null) {
            String networkOptExpModelJson = titanApiRequest.getNetworkOptExpModelJson();
            if (!TextUtils.isEmpty(networkOptExpModelJson)) {//json-->obj
                apiContext.networkOptExpModel = NetworkOptExpModel.toNetworkOptExpModel(networkOptExpModelJson);
            }
        }

        long taskId;
        synchronized (taskMapLock) {
            taskId = TitanLogic.StartTitanTask(castRequest(titanApiRequest), sourceProcess);
            if (taskId == 0) {
                return taskId;
            }
            // The start and the put share a lock with the removal in OnTitanTaskEnd, so a native end
            // on another thread waits until the context is stored.
            newProtoTaskMap.put(taskId, apiContext);
        }
        return taskId;
    }

    /**
     * Removes the first entry whose procName matches; an empty name is ignored. Listeners
     * registered with an empty name carry a timestamp and cannot be matched here.
     */
    @Override
    public void unRegisterMultiConnectStatusListener(String procName) throws RemoteException {

        if (TextUtils.isEmpty(procName)) {
            Logger.i(TAG, "unRegisterMultiConnectStatusListener procName is null");
            return;
        }

        Iterator<MultiConnectStatusListenerWrapper> iterator = multiConnectStatusListeners.iterator();
        while (iterator.hasNext()) {
            MultiConnectStatusListenerWrapper listenerWrapper = iterator.next();
            if (listenerWrapper != null) {
                if (TextUtils.equals(listenerWrapper.procName, procName)) {
                    Logger.w(TAG, "unRegisterMultiConnectStatusListener:%s will be remove", procName);
                    iterator.remove();
                    break;
                }
            }
        }
        Logger.i(TAG, "unRegisterMultiConnectStatusListener:%s", procName);
    }

    /**
     * Removes the matching connection listener; names that match nothing are only logged.
     */
    @Override
    public void unregisterConnectionStatusChangeListener(String procName) throws RemoteException {
        if (TextUtils.isEmpty(procName)) {
            Logger.i(TAG, "unregisterConnectionStatusChangeListener procName is null");
            return;
        }

        Iterator<TitanConnectionStatusChangeListenerWrapper> iterator = connectionListeners.iterator();
        while (iterator.hasNext()) {
            TitanConnectionStatusChangeListenerWrapper listenerWrapper = iterator.next();
            if (listenerWrapper != null) {
                if (TextUtils.equals(listenerWrapper.procName, procName)) {
                    Logger.w(TAG, "unregisterConnectionStatusChangeListener:%s will be remove", procName);
                    iterator.remove();
                    break;
                }
            }
        }
        Logger.i(TAG, "unregisterConnectionStatusChangeListener:%s", procName);
    }

    /**
     * Removes the matching custom header filter by procName; an empty name is ignored.
     */
    @Override
    public void unregisterCustomHeaderFilter(String procName) throws RemoteException {
        if (TextUtils.isEmpty(procName)) {
            Logger.i(TAG, "unregisterCustomHeaderFilter procName is null");
            return;
        }

        Iterator<TitanCustomHeadersFilterWrapper> iterator = titanCustomHeadersFilters.iterator();
        while (iterator.hasNext()) {
            TitanCustomHeadersFilterWrapper listenerWrapper = iterator.next();
            if (listenerWrapper != null) {
                if (TextUtils.equals(listenerWrapper.procName, procName)) {
                    Logger.w(TAG, "unregisterCustomHeaderFilter:%s will be remove", procName);
                    iterator.remove();
                    break;
                }
            }
        }
        Logger.i(TAG, "unregisterCustomHeaderFilter:%s", procName);
    }

    /**
     * Removes the matching multicast filter; unregistering the main package name removes the main
     * process filter.
     */
    @Override
    public void unregisterMultiMessageFilter(String procName) throws RemoteException {
        if (TextUtils.isEmpty(procName)) {
            Logger.i(TAG, "unregisterMultiMessageFilter procName is null");
            return;
        }

        Iterator<TitanMulticastMsgFilterWrapper> iterator = multicastMsgFilters.iterator();
        while (iterator.hasNext()) {
            TitanMulticastMsgFilterWrapper listenerWrapper = iterator.next();
            if (listenerWrapper != null) {
                if (TextUtils.equals(listenerWrapper.procName, procName)) {
                    Logger.w(TAG, "unregisterMultiMessageFilter:%s will be remove", procName);
                    iterator.remove();
                    break;
                }
            }
        }
        Logger.i(TAG, "unregisterMultiMessageFilter:%s", procName);
    }

    /**
     * Removes the matching push filter; unregistering the main package name leaves pushes to other
     * filters and the local proxy.
     */
    @Override
    public void unregisterPushMessageFilter(String procName) throws RemoteException {
        if (TextUtils.isEmpty(procName)) {
            Logger.i(TAG, "unregisterPushMessageFilter procName is null");
            return;
        }

        Iterator<TitanPushMessageFilterWrapper> iterator = filters.iterator();
        while (iterator.hasNext()) {
            TitanPushMessageFilterWrapper listenerWrapper = iterator.next();
            if (listenerWrapper != null) {
                if (TextUtils.equals(listenerWrapper.procName, procName)) {
                    Logger.w(TAG, "unregisterPushMessageFilter:%s will be remove", procName);
                    iterator.remove();
                    break;
                }
            }
        }
        Logger.i(TAG, "unregisterPushMessageFilter:%s", procName);
    }

    /**
     * 连接状态变化的回调监听
     */
    public static final class TitanConnectionStatusChangeListenerWrapper {
        public TitanConnectionStatusChangeListener titanConnectionStatusChangeListener;
        public String procName;

        /**
         * Pairs a remote listener with the process name used to replace or remove it.
         */
        public TitanConnectionStatusChangeListenerWrapper(TitanConnectionStatusChangeListener listener, String proceName) {
            this.titanConnectionStatusChangeListener = listener;
            this.procName = proceName;
        }

        /**
         * A null listener turns the call into a no-op instead of failing.
         */
        public void onConnectionChange(int status, String connectionDetails) throws RemoteException {
            if (titanConnectionStatusChangeListener != null) {
                titanConnectionStatusChangeListener.onConnectionChange(status, connectionDetails);
            }
        }
    }

    public static final class TitanPushMessageFilterWrapper {
        public TitanPushMessageFilter titanPushMessageFilter;
        public String procName;

        public TitanPushMessageFilterWrapper(TitanPushMessageFilter filter, String proceName) {
            this.titanPushMessageFilter = filter;
            this.procName = proceName;
        }

        /**
         * Returns false when no filter is set, so the message counts as unhandled and moves on to
         * the next filter.
         */
        public boolean onRecvNew(int biz, TitanPushBizInfo pushMessage) throws RemoteException {
            if (titanPushMessageFilter != null) {
                return titanPushMessageFilter.onRecvNew(biz, pushMessage);
            } else {
                return false;
            }
        }
    }

    public static final class TitanMulticastMsgFilterWrapper {
        public TitanMulticastMsgFilter titanMulticastMsgFilter;
        public String procName;

        public TitanMulticastMsgFilterWrapper(TitanMulticastMsgFilter filter, String proceName) {
            this.titanMulticastMsgFilter = filter;
            this.procName = proceName;
        }

        /**
         * Returns false with no filter set, letting delivery continue to the next filter or the
         * local proxy.
         */
        public boolean onRecvTitanMulticastMsg(int bizType, String groupId, TitanMulticastMsg titanMulticastMsg) throws RemoteException {
            if (titanMulticastMsgFilter != null) {
                return titanMulticastMsgFilter.onRecvTitanMulticastMsg(bizType, groupId, titanMulticastMsg);
            } else {
                return false;
            }
        }
    }

    public static final class TitanCustomHeadersFilterWrapper {
        public TitanCustomHeadersFilter titanCustomHeadersFilter;
        public String procName;

        public TitanCustomHeadersFilterWrapper(TitanCustomHeadersFilter customHeadersFilter, String proceName) {
            this.titanCustomHeadersFilter = customHeadersFilter;
            this.procName = proceName;
        }

        /**
         * Returns false with no filter set, so the key stays unclaimed and may reach the built-in
         * dispatcher.
         */
        public boolean onRecvCustomMaps(String key, Map headers) throws RemoteException {
            if (titanCustomHeadersFilter != null) {
                return titanCustomHeadersFilter.onRecvCustomMaps(key, headers);
            } else {
                return false;
            }
        }
    }

    /**
     * Everything OnTitanTaskEnd needs to answer a request, stored by task id between startApi and
     * the end of the task.
     */
    public static class TitanApiContext {
        public ITitanApiIPCCallBack callBack;
        public TitanApiRequest request;
        /**
         * Elapsed-clock milliseconds at startApi; it is the request time in the detail model.
         */
        public long LL_send_ts = 0; //发包时间点
        public NetworkOptExpModel networkOptExpModel;
    }

    public static final class MultiConnectStatusListenerWrapper {
        public ConnectStatusListener listener;
        public String procName;

        /**
         * Pairs a multi-link listener with its process name for replacement and removal.
         */
        public MultiConnectStatusListenerWrapper(ConnectStatusListener listener, String proceName) {
            this.listener = listener;
            this.procName = proceName;
        }

        /**
         * A null listener is skipped silently; a binder failure propagates to
         * notifyMultiConnectionStatusInfo, which logs it.
         */
        public void onConnectionChange(int channelType, int status, String statusInfo) throws RemoteException {
            if (listener != null) {
                listener.onConnectionChange(channelType, status, statusInfo);
            }
        }
    }

}
