/*
 * Static entry point that sends network, push and configuration calls either straight to native
 * TitanLogic in the calling process or to a service proxy. The proxy is chosen per process: the
 * local proxy when the process is named package plus ":" plus the feature suffix, and the remote
 * proxy otherwise. init records the process and package names, picks the proxy, stores the main
 * and multicast long-link hosts, sets up channel selection and initializes the proxy. It then
 * registers push handlers collected from annotations, sets hasInit and flushes custom headers
 * buffered before init. Most other methods go through getServiceProxy, which builds a proxy lazily
 * if init has not run yet.
 */
package com.valdanor.basiccomponent.titan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.basiccomponent.titan.aidl.TitanDowngradeConfig;
import com.valdanor.basiccomponent.titan.aidl.TitanNetworkConfig;
import com.valdanor.basiccomponent.titan.aidl.TitanTaskInfoHandler;
import com.valdanor.basiccomponent.titan.api.TitanApiCall;
import com.valdanor.basiccomponent.titan.api.TitanApiCallBack;
import com.valdanor.basiccomponent.titan.api.TitanApiErrorCode;
import com.valdanor.basiccomponent.titan.api.TitanApiRequest;
import com.valdanor.basiccomponent.titan.api.exception.TitanHasNotInitException;
import com.valdanor.basiccomponent.titan.api.helper.ApiNetChannelSelector;
import com.valdanor.basiccomponent.titan.client.ITitanServiceProxy;
import com.valdanor.basiccomponent.titan.client.TitanServiceLocalProxy;
import com.valdanor.basiccomponent.titan.client.TitanServiceRemoteProxy;
import com.valdanor.basiccomponent.titan.customheader.TitanCustomHeaderDispather;
import com.valdanor.basiccomponent.titan.customheader.TitanCustomHeaderHandler;
import com.valdanor.basiccomponent.titan.inbox.Inbox;
import com.valdanor.basiccomponent.titan.push.InboxPushOld2NewCompat;
import com.valdanor.basiccomponent.titan.info.DeviceInfo;
import com.valdanor.basiccomponent.titan.info.TaskInfo;
import com.valdanor.basiccomponent.titan.internal.TitanSoManager;
import com.valdanor.basiccomponent.titan.jni.DataStructure.ETitanAppEventType;
import com.valdanor.basiccomponent.titan.jni.DataStructure.HostNetConfig;
import com.valdanor.basiccomponent.titan.jni.DataStructure.StGslbConfig;
import com.valdanor.basiccomponent.titan.jni.DataStructure.StHeartbeatConfig;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanPushProfile;
import com.valdanor.basiccomponent.titan.jni.TitanLogic;
import com.valdanor.basiccomponent.titan.multicast.ITitanMulticastHandler;
import com.valdanor.basiccomponent.titan.multicast.TitanMulticastDispatcher;
import com.valdanor.basiccomponent.titan.push.ITitanPushBinaryHandler;
import com.valdanor.basiccomponent.titan.push.ITitanPushHandler;
import com.valdanor.basiccomponent.titan.push.ITitanPushMessageStatusListener;
import com.valdanor.basiccomponent.titan.push.ITitanUnicastActionHandler;
import com.valdanor.basiccomponent.titan.push.RemoteControlPushOld2NewCompat;
import com.valdanor.basiccomponent.titan.push.TitanMulticastHandlerDelegate;
import com.valdanor.basiccomponent.titan.push.TitanPushBinaryHandlerDelegate;
import com.valdanor.basiccomponent.titan.push.TitanPushDispatcher;
import com.valdanor.basiccomponent.titan.push.TitanPushHandlerDelegate;
import com.valdanor.basiccomponent.titan.push.TitanUnicastActionProvider;
import com.valdanor.basiccomponent.titan.status.TitanMultiConnectStatusDispather;
import com.valdanor.basiccomponent.titan.util.IpStackHelper;
import com.valdanor.pinduoduo.foundation.json.JSONFormatUtils;
import com.valdanor.basiccomponent.titan.util.TitanUtil;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.app.ProcessNameUtil;
import com.valdanor.pinduoduo.metrics.model.RequestDetailModel;
import com.valdanor.pinduoduo.titan_annotations.TitanPushHandlerCollection;
import com.valdanor.pinduoduo.titan_annotations.TitanPushProcess;

import titan.nova.NovaWrapper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class Titan {
    /**
     * Replaced by a staging domain in init when TitanUtil.isDebugBuild reports a debug build of
     * the context.
     */
    private static String apiDomain = "https://api.mall.example";
    private static final String TAG = "Titan";
    /**
     * Suffix that isInTitanProcess appends to the package name to recognize the process that hosts
     * the service locally. init uses it to choose the proxy, so a value set by
     * setRunTitanFeatureProcName changes that choice only if it is set before init.
     */
    private static String RUN_TITAN_FEATURE_PROC_NAME = "titan";
    /**
     * processName and packageName are filled in by init; while either is empty, isInMainProcess
     * answers true and isInTitanProcess answers false.
     */
    private static String processName;
    private static String packageName;
    /**
     * Starts as a placeholder. setReporter can store null, but getReporter falls back to the
     * placeholder, so callers of the getter get a non-null object.
     */
    private static @NonNull
    ITitanReporter reportImp = ITitanReporter.PLACEHOLDER_REPORTER;
    private static @NonNull
    ITitanAppDelegate appDelegateImp = ITitanAppDelegate.PLACE_HOLDER;
    /**
     * These listeners start as placeholders, and their setters ignore null, so the matching
     * getters never return null.
     */
    private static IScheduleInfoChangeListener scheduleInfoChangeListener = IScheduleInfoChangeListener.PLACEHOLDER_SCHEDULEINFO_CHANGE;
    private static ITitanTokenErrorListener titanTokenErrorListener = ITitanTokenErrorListener.PLACEHOLDER;
    private static IExtensionInfoListener extensionInfoListener = IExtensionInfoListener.PLACEHOLDER_EXTENSION_INFO_LISTENER;
    private static ITitanDowngradeConfigListener titanDowngradeConfigListener = ITitanDowngradeConfigListener.PLACEHOLDER_LISTENER;
    /**
     * Becomes true only at the end of the private init, after the proxy and the push handlers are
     * set up. It gates startApi, and it decides whether onChangeCustomHeaders forwards headers at
     * once or buffers them.
     */
    private static boolean hasInit = false;
    /**
     * Assigned by init, or lazily by getServiceProxy when a call arrives before init; init
     * overwrites any lazily created value.
     */
    private static ITitanServiceProxy serviceProxy;
    /**
     * Written only on the lazy path in getServiceProxy, with the same instance it assigns to
     * serviceProxy.
     */
    private static ITitanServiceProxy preServiceProxy;
    @SuppressLint("StaticFieldLeak")
    private static Context gContext = null;

    /**
     * Holds headers passed to onChangeCustomHeaders before init. doSupplementLogic sends them once
     * init completes. A later put of the same key overwrites the earlier value.
     */
    private static ConcurrentHashMap<String, String> customHeaders = new ConcurrentHashMap<>();

    public static final int LONGLINK_STATUS_UNKNOWN = -1;
    public static final int LONGLINK_STATUS_CONNECTING = 3;
    public static final int LONGLINK_STATUS_CONNECTED = 4;
    public static final int LONGLINK_STATUS_NO_CONNECTED = 6;

    /**
     * Session-level codes kept in a separate 50–54 range from the connection codes above; they
     * distinguish done or failed sessions with or without auth.
     */
    public static final int LONGLINK_STATUS_SESSION_UNKNOW = 50;
    public static final int LONGLINK_STATUS_SESSION_DONE_NO_AUTH = 51;
    public static final int LONGLINK_STATUS_SESSION_DONE_AUTH = 52;
    public static final int LONGLINK_STATUS_SESSION_FAIL_NO_AUTH = 53;
    public static final int LONGLINK_STATUS_SESSION_FAIL_AUTH = 54;

    public static final String LOCAL_IP_KEY = "localIp";
    public static final String LOCAL_PORT_KEY = "localPort";

    public static final String REMOTE_IP_KEY = "remoteIp";
    public static final String REMOTE_PORT_KEY = "remotePort";

    public static final String AB_AIDL_CALLBACK_ASYNC = "ab_titan_aidl_callback_async_4690";

    /**
     * Counts only the Java-side checks in checkLocalIpStack and is used solely as the index in
     * their log line.
     */
    private static final AtomicInteger checkLoclIpStackIndex = new AtomicInteger(0);

    /**
     * Fixed extension key that the deprecated custom header register and unregister methods use in
     * place of a caller-supplied extension.
     */
    private static final String PDD_CONFIG_HEADER_KEY = "PDD-CONFIG";

    /**
     * Goes straight to native TitanLogic in the calling process, unlike the setters routed through
     * getServiceProxy, which may cross into another process when the remote proxy is in use.
     */
    public static void ClearBlackIps(String bizHost) {
        TitanLogic.ClearBlackIps(bizHost);
    }

    public static void ClearWhiteIps(String bizHost) {
        TitanLogic.ClearWhiteIps(bizHost);
    }

    /**
     * Returns null in any process other than the main one, so callers have to handle a null list.
     */
    public static List<String> GetDowngradeKeyList() {
        if (isInMainProcess()) {
            return getServiceProxy().GetDowngradeKeyList();
        }
        return null;
    }

    /**
     * Constant true regardless of configuration.
     */
    public static boolean isUseNewProto() {
        return true;
    }

    /**
     * Has an empty body: the enable flag is ignored.
     */
    public static void setPollingEnable(boolean enable) {
    }

    /**
     * isRealCreate is passed through as given; the two-argument overload further down passes true.
     */
    public static void MulticastEnterGroup(int biz, String multicastGroupId, boolean isRealCreate) {
        getServiceProxy().MulticastEnterGroup(biz, multicastGroupId, isRealCreate);
    }

    public static void MulticastLeaveGroup(int biz, String multicastGroupId) {
        getServiceProxy().MulticastLeaveGroup(biz, multicastGroupId);
    }

    public static void OnHostCnameChange(String host, String cname, boolean isLongLink) {
        getServiceProxy().OnHostCnameChange(host, cname, isLongLink);
    }

    public static void OnHostCnameMapChange(HashMap<String, String> map, boolean isLongLink) {
        getServiceProxy().OnHostCnameMapChange(map, isLongLink);
    }

    public static void OnSuspendWake(long wakeupTimeSt) {
        Logger.i(TAG, "OnSuspendWake:%d", wakeupTimeSt);
        getServiceProxy().OnSuspendWake(wakeupTimeSt);
    }

    public static void OnTitanIdChange(String titanId) {
        TitanLogic.OnTitanIdChange(titanId);
    }

    public static void SetBlackIps(String bizHost, String[] ipPorts) {
        TitanLogic.SetBlackIps(bizHost, ipPorts);
    }

    /**
     * Forwarded only from the main process; in other processes the config is dropped without a log
     * line.
     */
    public static void SetDowngradeConfig(@NonNull TitanDowngradeConfig titanDowngradeConfig) {
        if (isInMainProcess() && titanDowngradeConfig != null) {
            getServiceProxy().SetDowngradeConfig(titanDowngradeConfig);
        }
    }

    public static void SetForceIpv6(boolean isForce) {
        getServiceProxy().SetForceIpv6(isForce);
    }

    public static void SetHeartbeatInterval(HashMap<Integer, StHeartbeatConfig> map) {
        TitanLogic.SetHeartbeatInterval(map);
    }

    public static void SetHostBackupIps(String[] bizHosts, String[] backupIps) {
        TitanLogic.SetHostBackupIps(bizHosts, backupIps);
    }

    public static void SetHostConfig(String[] bizHosts, int[] longlinkPorts, String[] backupIps, String[] debugIps, int[] debugPorts) {
        TitanLogic.SetHostConfig(bizHosts, longlinkPorts, backupIps, debugIps, debugPorts);
    }

    public static void SetHostDebugIp(String[] bizHosts, String[] debugIps, int[] ports) {
        TitanLogic.SetHostDebugIp(bizHosts, debugIps, ports);
    }

    /**
     * Routed through the proxy; the deprecated setDebugIP calls this with an empty host and
     * isLongLink true.
     */
    public static void SetHostDebugIpConfig(String host, int[] ports, String[] ips, boolean isLongLink) {
        getServiceProxy().SetHostDebugIpConfig(host, ports, ips, isLongLink);
    }

    public static void SetHostIpConfig(String host, int[] ports, String[] ips, boolean isLongLink) {
        getServiceProxy().SetHostIpConfig(host, ports, ips, isLongLink);
    }

    public static void SetHostPort(String[] bizHosts, int[] ports) {
        TitanLogic.SetHostPort(bizHosts, ports);
    }

    public static void SetWhiteIps(String bizHost, String[] ips) {
        TitanLogic.SetWhiteIps(bizHost, ips);
    }

    public static void cancelDns(String host) {
        TitanLogic.CancelDns(host);
    }

    /**
     * The Java probe is used only when the native library failed to load and the holder's
     * interface enables Java checking. If the library loaded, titanInterface stays null and the
     * native CheckLocalIpStack answers. The native call is also used when loading failed but
     * enableCheckIpStackFromJava returns false.
     */
    public static int checkLocalIpStack() {
        final long tStart = SystemClock.elapsedRealtime();
        int ipStack;
        AbstractTitanInterface titanInterface = null;
        if (!TitanSoManager.isSoLoadSucc()) {
            titanInterface = TitanInterfaceHolder.getInsance();
        }
        if (null != titanInterface && titanInterface.enableCheckIpStackFromJava()) {
            int index = checkLoclIpStackIndex.incrementAndGet();
            // Passes 50L to the Java probe; the elapsed time of this probe is what the debug log
            // reports.
            ipStack = IpStackHelper.checkIpIpStackFromJavaImpl(50L);
            long tEnd = SystemClock.elapsedRealtime();
            Logger.d(TAG, "checkLocalIpStack index:%d,cost:%d", index, tEnd - tStart);
        } else {
            ipStack = TitanLogic.CheckLocalIpStack();
        }
        return ipStack;
    }

    public static void confirmPush(int bizType, String msgId, String fullMsg) {
        getServiceProxy().confirmPush(bizType, msgId, fullMsg);
    }

    public static void destroy() {
        getServiceProxy().destroy();
    }

    /**
     * Runs only after init and only if something was buffered. The buffer is copied into a
     * separate HashMap and cleared before sending. The proxy receives a snapshot, and a second
     * call sends nothing again.
     */
    private static void doSupplementLogic() {
        if (hasInit && customHeaders.size() > 0) {
            Logger.i(TAG, "doSupplementLogic");
            HashMap<String, String> savedHeaders = new HashMap<>(customHeaders);
            customHeaders.clear();
            getServiceProxy().onChangeCustomHeaders(savedHeaders);
        }
    }

    @NonNull
    public static ITitanAppDelegate getAppDelegate() {
        // appDelegateImp can hold null after setAppDelegateImp(null); this fallback keeps the
        // getter's @NonNull promise.
        return appDelegateImp != null ? appDelegateImp : ITitanAppDelegate.PLACE_HOLDER;
    }

    public static Context getApplicationContext() {
        return gContext;
    }

    public static IExtensionInfoListener getExtensionInfoListener() {
        return extensionInfoListener;
    }

    /**
     * The native call returns a JSON array of strings, which JSONFormatUtils turns into the
     * returned list.
     */
    public static List<String> getHostByName(String hostname, int ipprotoType, long timeout) {
        return JSONFormatUtils.fromJson2List(TitanLogic.GetHostByName(hostname, ipprotoType, timeout), String.class);
    }

    public static int getLonglinkStatus() {
        return getServiceProxy().getLonglinkStatus();
    }

    @NonNull
    public static ITitanReporter getReporter() {
        return reportImp != null ? reportImp : ITitanReporter.PLACEHOLDER_REPORTER;
    }

    public static IScheduleInfoChangeListener getScheduleInfoChangeListener() {
        return scheduleInfoChangeListener;
    }

    /**
     * Lazy creation means calls made before init still get a proxy. With processName and
     * packageName still empty, isInTitanProcess answers false, so the remote proxy is chosen. The
     * warning logs a stack trace so such early callers can be found. init later replaces
     * serviceProxy directly.
     */
    public static ITitanServiceProxy getServiceProxy() {
        if (serviceProxy == null) {
            Logger.w(TAG, "getServiceProxy but serviceProxy is null, e:%s", Log.getStackTraceString(new Exception()));
            if (isInTitanProcess()) {
                preServiceProxy = TitanServiceLocalProxy.getInstance();
            } else {
                preServiceProxy = TitanServiceRemoteProxy.getInstance();
            }
            serviceProxy = preServiceProxy;
        }
        return serviceProxy;
    }

    public static ITitanDowngradeConfigListener getTitanDowngradeConfigListener() {
        return titanDowngradeConfigListener;
    }

    public static ITitanTokenErrorListener getTitanTokenErrorListener() {
        return titanTokenErrorListener;
    }

    public static boolean hasInit() {
        return hasInit;
    }

    /**
     * Stores the reporter and delegate before the private init runs, so they are in place while
     * the proxy initializes. A null argument is only logged and leaves the previous value, the
     * placeholder by default, in place.
     */
    public static void init(@NonNull Context context, @NonNull TitanNetworkConfig netConfigList, TitanDowngradeConfig downgradeConfig, @NonNull ITitanAppDelegate appDelegate, ITitanReporter reporter) {
        if (reporter != null) {
            setReporter(reporter);
        } else {
            Logger.w(TAG, "init reporter is null");
        }
        if (appDelegate != null) {
            setAppDelegateImp(appDelegate);
        } else {
            Logger.w(TAG, "init delegate is null");
        }
        init(context, netConfigList, downgradeConfig);
    }

    /**
     * Reads the field directly rather than calling getServiceProxy, so asking before init returns
     * false without creating a proxy as a side effect.
     */
    public static boolean isConnected() {
        if (serviceProxy == null) {
            return false;
        }
        return getServiceProxy().isConnected();
    }

    /**
     * The main process is the one whose name equals the package name exactly; for package "a.b",
     * process "a.b" is main and "a.b:titan" is not. If either name is unknown, for example before
     * init, it answers true.
     */
    private static boolean isInMainProcess() {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(processName)) {
            Logger.e(TAG, "isInMainProcess but packageName:%s, processName:%s, default in main process", packageName, processName);
            return true;
        }
        return packageName.equals(processName);
    }

    /**
     * For package "a.b" and the default suffix "titan", only a process named "a.b:titan" matches.
     * Because the main process name equals the bare package name, the two checks cannot both be
     * true once the names are known.
     */
    public static boolean isInTitanProcess() {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(processName)) {
            Logger.e(TAG, "isInMainProcess but packageName:%s, processName:%s, default in main process", packageName, processName);
            return false;
        }
        return processName.equals(packageName + ":" + RUN_TITAN_FEATURE_PROC_NAME);
    }

    public static boolean isPushLogOpen() {
        return getServiceProxy().isPushLogOpen();
    }

    public static void makesureLongLinkConnected() {
        getServiceProxy().makesureLongLinkConnected();
    }

    /**
     * Instantiates the class through its no-arg constructor and registers the one instance for
     * every biz in the set. The binary interface is tested first, so a class implementing both
     * handler interfaces is registered only as a binary handler. A null or -1 biz is skipped with
     * an error. Any Throwable, such as a missing class or no accessible constructor, is logged and
     * swallowed, so one bad class does not stop the rest.
     */
    private static void newInstanceAndRegister(@NonNull String className, @NonNull Set<Integer> classBizSet, String procName) {
        try {
            Object object = Class.forName(className).newInstance();
            if (object instanceof ITitanPushBinaryHandler) {
                for (Integer biz : classBizSet) {
                    if (biz != null && biz != -1) {
                        Logger.i(TAG, "register bizType:%d ITitanPushBinaryHandler by annotations in %s", biz, procName);
                        registerTitanBinaryPushHandler(biz, (ITitanPushBinaryHandler) object);
                    } else {
                        Logger.e(TAG, "class:%s bizType is UNKNOW", className);
                    }
                }
            } else if (object instanceof ITitanPushHandler) {
                for (Integer biz : classBizSet) {
                    if (biz != null && biz != -1) {
                        Logger.i(TAG, "register bizType:%d ITitanPushHandler by annotations in %s", biz, procName);
                        registerTitanPushHandler(biz, (ITitanPushHandler) object);
                    } else {
                        Logger.e(TAG, "class:%s bizType is UNKNOW", className);
                    }
                }
            } else {
                Logger.e(TAG, "class: %s why use TitanHandler Annotation?", className);
            }
        } catch (Throwable th) {
            Logger.e(TAG, "reflect error %s , error:%s", className, th.getMessage());
        }
    }

    public static void onAppInfoChange() {
        getServiceProxy().onAppinfoChange();
    }

    /**
     * After init, the map, null included, is passed straight to the proxy. Before init, it is
     * merged into customHeaders for doSupplementLogic to send later, and null is ignored. If
     * merging throws, the whole buffer is cleared, which also drops headers buffered by earlier
     * calls.
     */
    public static void onChangeCustomHeaders(HashMap<String, String> hashMap) {
        if (hasInit) {
            getServiceProxy().onChangeCustomHeaders(hashMap);
            Logger.i(TAG, "onChangeConfigHeaders:hasInit:%s", (null != hashMap ? hashMap.toString() : "null"));
        } else {
            try {
                if (hashMap != null) {
                    customHeaders.putAll(hashMap);
                }
                Logger.i(TAG, "onChangeConfigHeaders:noInit:%s", (null != hashMap ? hashMap.toString() : "null"));
            } catch (Throwable t) {
                customHeaders.clear();
                Logger.e(TAG, "onChangeConfigHeaders:%s", t.getMessage());
            }
        }
    }

    @Deprecated
    public static void onDeviceInfoChange(DeviceInfo deviceInfo) {
        onAppInfoChange();
    }

    /**
     * Foreground changes are forwarded only from the main process; other processes just log a
     * warning.
     */
    public static void onForeground(boolean isForeground) {
        if (isInMainProcess()) {
            getServiceProxy().setForeground(isForeground);
        } else {
            Logger.w(TAG, "onForeground is called,not in mianProcess");
        }
    }

    /**
     * Calls native TitanLogic directly, so it acts only in the process that hosts the service
     * locally.
     */
    public static void onPreLinkInfoChange() {
        if (isInTitanProcess()) {
            TitanLogic.onPreLinkInfoChange();
        } else {
            Logger.w(TAG, "ignore onPreLinkInfoChange not in titan Process");
        }
    }

    public static void registerConnectionStatusChangeListener(ConnectionStatusChangeListener connectionStatusChangeListener) {
        getServiceProxy().registerConnectionStatusChangeListener(connectionStatusChangeListener);
    }

    @Deprecated
    public static int registerCustomHeaderHandler(TitanCustomHeaderHandler titanCustomHeaderHandler) {
        // Returns the id from the dispatcher, which unregisterCustomHeaderHandler needs to remove
        // this handler under the same fixed key.
        return TitanCustomHeaderDispather.registerHandler(PDD_CONFIG_HEADER_KEY, titanCustomHeaderHandler);
    }

    public static int registerCustomHeaderHandlerV2(String extension, TitanCustomHeaderHandler titanCustomHeaderHandler) {
        return TitanCustomHeaderDispather.registerHandler(extension, titanCustomHeaderHandler);
    }

    @Deprecated
    public static void registerInbox(int inBoxType, Inbox inbox) {
        InboxPushOld2NewCompat.registerInbox(inBoxType, inbox);
    }

    public static int registerMultiConnectStatusListener(int mainMinorForGroup, ITitanMultiConnectStatusListener iTitanMultiConnectStatusListener) {
        return TitanMultiConnectStatusDispather.registerListener(mainMinorForGroup, iTitanMultiConnectStatusListener);
    }

    /**
     * @param biz     push的业务类型
     * @param handler 注册的组件
     */
    public static int registerTitanBinaryPushHandler(int biz, ITitanPushBinaryHandler handler) {
        return registerTitanBinaryPushHandler(biz, handler, false);
    }

    public static int registerTitanMulticastHandler(int biz, ITitanMulticastHandler handler) {
        return registerTitanMulticastHandler(biz, handler, false);
    }

    public static int registerTitanPushHandler(int biz, ITitanPushHandler handler) {
        return registerTitanPushHandler(biz, handler, false);
    }

    /**
     * A null handler is rejected before anything is registered. A valid one is recorded both in
     * TitanUnicastActionProvider and in the old-to-new compat layer for the same action id.
     */
    @Deprecated
    public static void registerUnicastActionHandler(int unicastAction, ITitanUnicastActionHandler iTitanUnicastActionHandler) {
        if (iTitanUnicastActionHandler == null) {
            Logger.e(TAG, "actionId:%d, handler is null, ignore", unicastAction);
            return;
        }
        Logger.i(TAG, "registerUnicastActionHandler actionId:%d, handler:%s", unicastAction, iTitanUnicastActionHandler.toString());
        TitanUnicastActionProvider.registerHandler(unicastAction, iTitanUnicastActionHandler);
        RemoteControlPushOld2NewCompat.register(unicastAction);
    }

    /**
     * 以浮窗事件上报一条消息
     *
     * @param host    当前的Host
     * @param subBiz  当前的子业务类型
     * @param bizType 当前的biz
     * @param comment 说明
     */
    public static void sendCommonTitanTaskWrapper(String host, String subBiz, int bizType, String comment) {
        // Builds a comma-separated payload "bizType,subBiz,0,host,base64(comment)". For bizType 3,
        // subBiz "a", host "h" and comment "hi", the payload is "3,a,0,h,aGk=".
        StringBuilder sb = new StringBuilder();

        // A null comment leaves the last field empty, so the payload ends with a trailing comma,
        // as in "3,a,0,h,".
        String content = "";
        if (comment != null) {
            // NO_WRAP keeps the encoded comment free of line breaks. Base64 output contains no
            // commas, so any commas inside the comment cannot split the payload fields.
            content = Base64.encodeToString(comment.getBytes(), Base64.NO_WRAP);
        }
        sb.append(bizType).append(",").append(subBiz).append(",").append("0").append(",")
                .append(host).append(",").append(content);
        Logger.i(TAG, "sendCommonTitanTaskWrapper bizType:%d, payload:%s", bizType, sb.toString());

        if (Titan.getServiceProxy() != null) {
            Titan.getServiceProxy().reportAppEvent(ETitanAppEventType.kAppEventFloatWindow, bizType, sb.toString());
        } else {
            Logger.e(TAG, "Titan.getServiceProxy() is null");
        }
    }

    @Deprecated
    public static void setAppDelegateImp(ITitanAppDelegate delegate) {
        appDelegateImp = delegate;
    }

    @Deprecated
    public static void setDebugIP(String hostIp, int[] ports) {
        // An empty or null IP is ignored; otherwise it is sent as the only debug IP for the long
        // link, with an empty host.
        if (!TextUtils.isEmpty(hostIp)) {
            SetHostDebugIpConfig("", ports, new String[]{hostIp}, true);
        }
    }

    public static void setExtensionInfoListener(@Nullable IExtensionInfoListener iExtensionInfoListener) {
        if (iExtensionInfoListener != null) {
            extensionInfoListener = iExtensionInfoListener;
        }
    }

    /**
     * Passed to NovaWrapper rather than to TitanLogic or the proxy.
     */
    public static void setGslbConfig(@NonNull StGslbConfig stGslbConfig) {
        NovaWrapper.setGslbConfig(stGslbConfig);
    }

    public static void setITitanTokenErrorListener(@Nullable ITitanTokenErrorListener iTitanTokenErrorListener) {
        if (iTitanTokenErrorListener != null) {
            titanTokenErrorListener = iTitanTokenErrorListener;
        }
    }

    public static void setIpv6First(boolean ipv6First) {
        TitanLogic.setIpv6First(ipv6First);
    }

    public static void setPushLogOpen(boolean open) {
        getServiceProxy().setPushLogOpen(open);
    }

    @Deprecated
    public static void setReporter(ITitanReporter iTitanReporter) {
        reportImp = iTitanReporter;
    }

    /**
     * Changes how isInTitanProcess recognizes the service process; calls made after init do not
     * change the proxy init already picked.
     */
    public static void setRunTitanFeatureProcName(String procName) {
        RUN_TITAN_FEATURE_PROC_NAME = procName;
    }

    public static void setScheduleInfoChangeListener(@Nullable IScheduleInfoChangeListener iScheduleInfoChangeListener) {
        if (iScheduleInfoChangeListener != null) {
            scheduleInfoChangeListener = iScheduleInfoChangeListener;
        }
    }

    /**
     * Wraps the caller's handler in a binder stub and registers it with the proxy under the given
     * extension, so task reports can arrive across processes. A null handler or an empty extension
     * is logged and nothing is registered.
     */
    public static void setTaskInfoHandler(@NonNull final String extension, @NonNull final TaskInfoHandler handler) {
        if (handler == null || TextUtils.isEmpty(extension)) {
            Logger.e(TAG, "handler cannot be null!");
            return;
        }
        getServiceProxy().registerTaskInfoHandler(new Pair<String, TitanTaskInfoHandler>(extension, new TitanTaskInfoHandler.Stub() {
            @Override
            public void handle(String info) throws RemoteException {
                if (!TextUtils.isEmpty(info)) {
                    try {
                        Logger.d(TAG, info);
                        JSONObject jo = new JSONObject(info);
                        // Missing fields fall back to defaults: empty cgi, 0 for times and
                        // errCode, 1 for channelSelect and -1 for taskId.
                        String cgi = jo.optString("cgi", "");
                        int cmdId = jo.optInt("cmdId", 0);
                        int startTaskTime = jo.optInt("startTaskTime", 0);
                        int endTaskTime = jo.optInt("endTaskTime", 0);
                        int channelSelect = jo.optInt("channelSelect", 1);
                        int taskId = jo.optInt("taskId", -1);
                        int sendSize = 0;
                        int recvSize = 0;
                        String connectIp = "";
                        // With startTaskTime 1000 and endTaskTime 1250, durationMS is 250; if both
                        // are missing, it is 0.
                        int durationMS = endTaskTime - startTaskTime;
                        int errCode = jo.optInt("errCode", 0);
                        // An errCode of 0 is reported as the HTTP 200 status value; any other
                        // errCode is reported as the status itself.
                        int statusCode = (errCode == 0) ? TitanApiErrorCode.TITAN_HTTP_STATUS_CODE_200.getValue() : errCode;
                        // channelSelect 2 maps to netChannel 1; any other value, including the
                        // default 1, maps to 2.
                        int netChannel = (channelSelect == 2) ? 1 : 2;
                        JSONArray netLinkers = jo.optJSONArray("historyNetLinkers");
                        if (netLinkers != null && netLinkers.length() != 0) {
                            // Each linker overwrites the sizes, so the TaskInfo carries the last
                            // linker's sendSize and receiveSize, or 0 if it lacks them. connectIp
                            // is overwritten only when a linker has "ip". For [{sendSize 10,
                            // receiveSize 20, ip "x"}, {sendSize 5, receiveSize 7}], the result is
                            // 5, 7 and "x".
                            for (int i = 0; i < netLinkers.length(); i++) {
                                // A non-object element makes getJSONObject throw JSONException;
                                // the catch below logs it and the handler is not called for this
                                // report.
                                JSONObject jsonObject = netLinkers.getJSONObject(i);
                                sendSize = jsonObject.optInt("sendSize");
                                recvSize = jsonObject.optInt("receiveSize");
                                if (jsonObject.has("ip")) {
                                    connectIp = jsonObject.getString("ip");
                                } else {
                                    Logger.w(TAG, "ip not found, info:%s", info);
                                }
                            }
                            final TaskInfo taskInfo = new TaskInfo(cgi, durationMS, sendSize, recvSize, statusCode, netChannel, taskId, connectIp);
                            handler.handleTaskInfo(taskInfo);
                        } else {
                            Logger.e(TAG, "netlinkers size is 0. info:" + info);
                        }
                    } catch (JSONException e) {
                        Logger.e(TAG, "JSONException:%s, info:%s", e.getMessage(), info);
                    }
                } else {
                    Logger.e(TAG, "info is empty");
                }
            }

            @Override
            public void handleTitanTask(Map headers, Map params, Map expand, String payload, long cost) throws RemoteException {
                try {
                    if (headers == null) {
                        headers = new HashMap();
                    }
                    if (params == null) {
                        params = new HashMap();
                    }
                    if (expand == null) {
                        expand = new HashMap();
                    }
                    handler.handleTitanTask(headers, params, expand, payload, cost);
                } catch (Throwable t) {
                    Logger.e(TAG, "handleTitanTask:%s", t.getMessage());
                }
            }

            @Override
            public void handlePushProfile(String pushProfileStr) throws RemoteException {
                if (!TextUtils.isEmpty(pushProfileStr)) {
                    try {
                        TitanPushProfile pushProfile = JSONFormatUtils.fromJson(pushProfileStr, TitanPushProfile.class);
                        handler.handlePushProfile(pushProfile);
                    } catch (Exception e) {
                        Logger.e(TAG, "fromJson exeption:%s, pushProfile:%s", e.toString(), pushProfileStr);
                    }
                } else {
                    Logger.w(TAG, "handlePushProfile but pushProfile is empty.");
                }
            }
        }));
    }

    public static void setTitanDowngradeConfigListener(@Nullable ITitanDowngradeConfigListener iTitanDowngradeConfigListener) {
        if (iTitanDowngradeConfigListener != null) {
            titanDowngradeConfigListener = iTitanDowngradeConfigListener;
        }
    }

    /**
     * 上层动态配置titan 底层log日志级别
     *
     * @param level 动态配置titan 底层log日志级别
     */
    public static void setTitanLogLevel(@IntRange(from = -1, to = 6) int level) {
        TitanLogic.SetTitanLogLevel(level);
    }

    public static void setTitanPushMessageStatusListener(ITitanPushMessageStatusListener statusListener) {
        getServiceProxy().setTitanPushMessageStatusListener(statusListener);
    }
    
    /**
     * Same as the four-argument form with no extended fields and no request detail model.
     */
    public static void startApi(TitanApiRequest request, TitanApiCallBack callBack) {
        startApi(request, callBack, null, null);
    }

    public static void unRegisterMultiConnectStatusListener(int mainMinorForGroup, int uniqueId) {
        TitanMultiConnectStatusDispather.unregisterListener(mainMinorForGroup, uniqueId);
    }

    public static void unregisterAllMultiConnectStatusListener(int mainMinorForGroup) {
        TitanMultiConnectStatusDispather.unregisterAllListener(mainMinorForGroup);
    }

    /**
     * Titan push 各个业务取消注册方法
     */
    public static void unregisterAllTitanBinaryPushHandler(int biz) {
        TitanPushDispatcher.unregisterAllBinaryHandler(biz);
    }

    public static void unregisterAllTitanMulticastHandler(int biz) {
        TitanMulticastDispatcher.unregisterAllHandler(biz);
    }

    public static void unregisterAllTitanPushHandler(int biz) {
        TitanPushDispatcher.unregisterAllHandler(biz);
    }

    @Deprecated
    public static void unregisterAllUnicastActionHandler(int unicastAction) {
        Logger.i(TAG, "unregisterAllUnicastActionHandler actionId:%d", unicastAction);
        // The cast selects the handler-typed overload of unregisterHandler, which here receives
        // null.
        TitanUnicastActionProvider.unregisterHandler(unicastAction, (ITitanUnicastActionHandler) null);
        RemoteControlPushOld2NewCompat.unregister(unicastAction);
    }

    /**
     * 各业务线取消注册方法
     */
    public static void unregisterConnectionStatusChangeListener(ConnectionStatusChangeListener handler) {
        getServiceProxy().unregisterConnectionStatusChangeListener(handler);
    }

    @Deprecated
    public static void unregisterCustomHeaderHandler(int handleId) {
        TitanCustomHeaderDispather.unregisterHandler(PDD_CONFIG_HEADER_KEY, handleId);
    }

    public static void unregisterCustomHeaderHandlerV2(String extension, int handleId) {
        TitanCustomHeaderDispather.unregisterHandler(extension, handleId);
    }

    @Deprecated
    public static void unregisterInbox(int inBoxType, Inbox inbox) {
        InboxPushOld2NewCompat.unregisterInbox(inBoxType, inbox);
    }

    /**
     * @param recycleCode 通过各个注册方法返回的动态id,取消注册
     */
    public static void unregisterTitanBinaryPushHandler(int biz, int recycleCode) {
        TitanPushDispatcher.unregisterBinaryHandler(biz, recycleCode);
    }

    public static void unregisterTitanMulticastHandler(int biz, int recycleCode) {
        TitanMulticastDispatcher.unregisterHandler(biz, recycleCode);
    }

    public static void unregisterTitanPushHandler(int biz, int recycleCode) {
        TitanPushDispatcher.unregisterHandler(biz, recycleCode);
    }

    @Deprecated
    public static void unregisterUnicastActionHandler(int unicastAction) {
        // Performs the same two steps as unregisterAllUnicastActionHandler.
        Logger.i(TAG, "unregisterUnicastActionHandler actionId:%d", unicastAction);
        TitanUnicastActionProvider.unregisterHandler(unicastAction, (ITitanUnicastActionHandler) null);
        RemoteControlPushOld2NewCompat.unregister(unicastAction);
    }

    public static void updatePowerStatus(boolean screenOn, boolean onPower) {
        TitanLogic.UpdatePowerStatus(screenOn, onPower);
    }

    /**
     * Defaults isRealCreate to true.
     */
    public static void MulticastEnterGroup(int biz, String multicastGroupId) {
        MulticastEnterGroup(biz, multicastGroupId, true);
    }

    /**
     * Wraps the handler in a delegate whose flag chooses main-thread dispatch. The returned id is
     * the recycleCode for unregisterTitanBinaryPushHandler. The two-argument overload passes
     * false.
     */
    public static int registerTitanBinaryPushHandler(int biz, ITitanPushBinaryHandler handler, boolean runInForGround) {
        TitanPushBinaryHandlerDelegate proxy = new TitanPushBinaryHandlerDelegate(handler);
        proxy.setDispatchInMainThread(runInForGround);
        return TitanPushDispatcher.registerBinaryHandler(biz, proxy);
    }

    /**
     * @param biz            注册的biz类型
     * @param handler        注册的组件
     * @param runInForGround false 当前线程回调 true 主线程回调
     * @return 回收码 用于取消注册
     */
    public static int registerTitanMulticastHandler(int biz, ITitanMulticastHandler handler, boolean runInForGround) {
        TitanMulticastHandlerDelegate proxy = new TitanMulticastHandlerDelegate(handler);
        proxy.setDispatchInMainThread(runInForGround);
        return TitanMulticastDispatcher.registerHandler(biz, proxy);
    }

    /**
     * Same delegate pattern as the binary and multicast variants; the returned id goes to
     * unregisterTitanPushHandler together with the same biz.
     */
    public static int registerTitanPushHandler(int biz, ITitanPushHandler handler, boolean runInForGround) {
        TitanPushHandlerDelegate proxy = new TitanPushHandlerDelegate(handler);
        proxy.setDispatchInMainThread(runInForGround);
        return TitanPushDispatcher.registerHandler(biz, proxy);
    }

    /**
     * Before init, the callback, if present, gets onFailure synchronously on the calling thread
     * with TitanHasNotInitException, and the precheck end time is stamped first. Without a
     * callback, the request is dropped. After init, isUseIPCBuffer is recorded as the string
     * "true" or "false" in the pass-through map before the call is enqueued.
     */
    public static void startApi(final TitanApiRequest request, TitanApiCallBack callBack, final Map<String, String> extendedFields, @Nullable final RequestDetailModel requestDetailModel) {
        if (!hasInit()) {
            if (callBack != null) {
                if (requestDetailModel != null) {
                    requestDetailModel.llPrecheckEndTs = SystemClock.elapsedRealtime();
                }
                callBack.onFailure(TitanApiCall.newCall(request), new TitanHasNotInitException("startApi but not init titan"));
            }
            return;
        }
        if (requestDetailModel != null) {
            requestDetailModel.passThroughFieldsMap.put("isIPCBuffer", "" + request.isUseIPCBuffer());
        }
        TitanApiCall.newCallWithExtensionMaps(request, extendedFields, requestDetailModel).enqueue(callBack);
    }

    @Deprecated
    public static void unregisterUnicastActionHandler(int unicastAction, ITitanUnicastActionHandler iTitanUnicastActionHandler) {
        Logger.i(TAG, "unregisterAllUnicastActionHandler actionId:%d, handler:%s", unicastAction, iTitanUnicastActionHandler);
        TitanUnicastActionProvider.unregisterHandler(unicastAction, iTitanUnicastActionHandler);
        RemoteControlPushOld2NewCompat.unregister(unicastAction);
    }

    /**
     * The order matters. The process and package names are read first because isInTitanProcess and
     * isInMainProcess depend on them. The proxy is set before anything calls getServiceProxy, so
     * the lazy path is not taken. hasInit is set just before doSupplementLogic, which checks it. A
     * null context returns early and leaves hasInit false.
     */
    private static void init(@NonNull Context context, @NonNull TitanNetworkConfig titanNetworkConfig, TitanDowngradeConfig downgradeConfig) {
        if (context == null) {
            Logger.e(TAG, "init but context is null");
            return;
        }

        processName = ProcessNameUtil.currentProcessName();
        packageName = context.getPackageName();

        gContext = context;

        if (Titan.isInTitanProcess()) {
            Logger.i(TAG, "titan process:%s init serviceProxy", processName);
            // Assigning the field directly replaces any proxy getServiceProxy created lazily
            // before init.
            serviceProxy = TitanServiceLocalProxy.getInstance();
        } else {
            Logger.i(TAG, "other process:%s init serviceProxy", processName);
            serviceProxy = TitanServiceRemoteProxy.getInstance();
        }

        if (titanNetworkConfig != null && titanNetworkConfig.hostNetConfigs != null && titanNetworkConfig.hostNetConfigs.length > 0) {
            for (int ii = 0; ii < titanNetworkConfig.hostNetConfigs.length; ii++) {
                HostNetConfig netConfig = titanNetworkConfig.hostNetConfigs[ii];
                // Type 1 entries set the main long-link host and type 2 entries set the multicast
                // host; other types and null entries are ignored. If several entries share a type,
                // the last one wins.
                if (netConfig != null && netConfig.type == 1) { // 1 Main hosts
                    TitanLogic.MAIN_LONG_LINK_HOST = netConfig.originHost;
                    Logger.i(TAG, "mainTitanLinkHost:%s", TitanLogic.MAIN_LONG_LINK_HOST);
                } else if (netConfig != null && netConfig.type == 2) { // 2 Multicast hosts
                    TitanLogic.MULTICAST_LONG_LINK_HOST = netConfig.originHost;
                    Logger.i(TAG, "multicastLongLinkHost:%s", TitanLogic.MULTICAST_LONG_LINK_HOST);
                }
            }
        }

        // Passes null, not an empty list, when no long-link hosts are configured.
        ApiNetChannelSelector.getInstance().init(titanNetworkConfig.longLinkEnableHosts == null ? null : Arrays.asList(titanNetworkConfig.longLinkEnableHosts));

        // Tells the proxy its process role before its init runs, so init can act on it.
        getServiceProxy().setIsMainProcess(isInMainProcess());

        getServiceProxy().init(context, titanNetworkConfig, downgradeConfig, processName);

        if (TitanUtil.isDebugBuild(context)) {
            apiDomain = "http://apiv2.staging.example";
        }

        // Runs before hasInit is set, so handlers are registered before startApi accepts requests.
        initPushHandler();

        hasInit = true;
        doSupplementLogic();
    }

    // Registers the push handlers collected from annotations for the current process
    private static void initPushHandler() {
        // Each class is registered only if biztypeMap gives it a non-empty biz set. In the main
        // process, it is registered if pushMsgReceiveProc has no entry for it or the entry
        // contains MAIN. In the service process, it is registered only if its backup flag is true.
        // Processes that are neither register nothing.
        List<String> titanHandlerClassNameLists = TitanPushHandlerCollection.classNameList;
        Logger.i(TAG, "titanHandlerClassNameLists:" + titanHandlerClassNameLists.toString() + "pushProcBackUpMap:" + TitanPushHandlerCollection.pushProcBackUpMap.toString() + "biztypeMap:" + TitanPushHandlerCollection.biztypeMap.toString() + "pushMsgReceiveProc:" + TitanPushHandlerCollection.pushMsgReceiveProc.toString());
        if (titanHandlerClassNameLists != null && (!titanHandlerClassNameLists.isEmpty())) {
            for (String className : titanHandlerClassNameLists) {

                if (TextUtils.isEmpty(className)) {
                    continue;
                }
                Map<String, Set<Integer>> biztypeMap = TitanPushHandlerCollection.biztypeMap;
                // A class missing from biztypeMap gets a null set and is skipped entirely.
                Set<Integer> classBizSet = (className != null && biztypeMap.containsKey(className)) ? biztypeMap.get(className) : null;
                if (classBizSet != null && classBizSet.size() > 0) {
                    if (isInMainProcess()) {
                        Map<String, Set<String>> pushMsgReceiveProc = TitanPushHandlerCollection.pushMsgReceiveProc;
                        Set<String> receiveProcs;
                        boolean isReceiveInMainProc;
                        if (className != null && pushMsgReceiveProc.containsKey(className)
                                && (receiveProcs = pushMsgReceiveProc.get(className)) != null) {
                            isReceiveInMainProc = receiveProcs.contains(TitanPushProcess.MAIN.getName());
                        } else {
                            // A class that names no receive processes defaults to receiving in the
                            // main process.
                            isReceiveInMainProc = true;
                        }
                        if (isReceiveInMainProc) {
                            newInstanceAndRegister(className, classBizSet, "main");
                            // Skips the service-process check; the two process checks are
                            // exclusive once the names are known anyway.
                            continue;
                        }
                    }
                    if (isInTitanProcess()) {
                        Map<String, Boolean> pushProcBackUpMap = TitanPushHandlerCollection.pushProcBackUpMap;
                        // A class without a backup entry is treated as false and is not registered
                        // in the service process.
                        boolean isBackupEnable = (className != null && pushProcBackUpMap.containsKey(className))
                                ? pushProcBackUpMap.get(className).booleanValue() : false;
                        if (isBackupEnable) {
                            newInstanceAndRegister(className, classBizSet, "titan");
                        }
                    }
                }
            }
        }
    }
}
