/*
 * Declares the static native entry points that Java calls in the titan library: lifecycle, request
 * tasks, host, IP and DNS setup, multicast groups, app-state events, and A/B, experiment and
 * key-value config. None has a Java body, so each call runs in native code, and calling before
 * that library is loaded makes the JVM throw UnsatisfiedLinkError.
 */
package com.valdanor.basiccomponent.titan.jni;

import androidx.annotation.Keep;

import com.valdanor.basiccomponent.titan.jni.DataStructure.MulticastGroupInfo;
import com.valdanor.basiccomponent.titan.jni.DataStructure.NetworkConfig;
import com.valdanor.basiccomponent.titan.jni.DataStructure.StBannerConfig;
import com.valdanor.basiccomponent.titan.jni.DataStructure.StGslbConfig;
import com.valdanor.basiccomponent.titan.jni.DataStructure.StHeartbeatConfig;
import com.valdanor.basiccomponent.titan.jni.DataStructure.StHttpDnsConfig;
import com.valdanor.basiccomponent.titan.jni.DataStructure.StNovaSetupConfig;
import com.valdanor.basiccomponent.titan.jni.DataStructure.StPreLinkShardInfoItem;
import com.valdanor.basiccomponent.titan.jni.DataStructure.StShardInfo;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanSyncRequest;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanUriRequest;

import java.util.HashMap;
import java.util.List;

@Keep
public class Java2C {

    /**
     * Takes a HashMap rather than a Map, so callers must build a concrete HashMap; its keys are
     * boxed Integer values.
     */
    public static native void SetHeartbeatInterval(HashMap<Integer, StHeartbeatConfig> configs);

    public static native void SetHostFilter(int type, String url, String host);

    public static native void SetIpv6First(boolean isIpv6First);

    /**
     * The long it returns has the same type as the taskId that CancelTitanTask takes.
     */
    public static native long StartTitanTask(TitanUriRequest task, String wifigatewayinfo);

    public static native void CancelTitanTask(long taskId);

    public static native void DoTitanSync(TitanSyncRequest task);

    /**
     * Hosts, ports, IPs and keys travel as five separate arrays rather than one structure.
     */
    public static native void SetHostConfig(String[] hosts, int[] longports, String[] shortips, String[] cdnips, int[] authkeys);

    public static native void SetNetworkConfig(NetworkConfig networkConfig);

    public static native void Init(StNovaSetupConfig config);

    /**
     * TitanObjectPtr is declared as a 32-bit int, and mixshortlinkMap must be a HashMap whose keys
     * and values are boxed Integers.
     */
    public static native void Start(long uin, boolean disableKeepLive, int TitanObjectPtr, boolean bShutupMsgPush,
                                    HashMap<Integer, Integer> mixshortlinkMap);

    public static native void Release();

    public static native void Stop();

    /**
     * 设置titanID jni调用
     */
    public static native void OnTitanIdChange(String TitanId);

    public static native void OnAppInfoChange();

    /**
     * 前后台切换jni调用
     */
    public static native void OnForeground(boolean isForeground);

    /**
     * 网络网络类型切换jni调用
     */
    public static native void OnNetWorkChanged(boolean isNetWorkOn);

    /**
     * 屏幕事件
     */
    public static native void OnScreenEvent(boolean isScreenOn);

    /**
     * @param sleeptime 休眠时间
     * @doc 休眠唤醒事件
     */
    public static native void OnSuspendWake(long sleeptime);

    public static native void SetMulticastHttpSyncUrl(String url);

    /**
     * Groups are named by an int type plus a string; entering takes an extra isSilentEnter flag
     * that leaving does not.
     */
    public static native void MulticastEnterGroup(int groupType, String groupName, boolean isSilentEnter);

    public static native void MulticastLeaveGroup(int groupType, String groupName);

    public static native void SetMulticastGroupList(MulticastGroupInfo[] multicastGroupInfoList);

    public static native void MakeSureLonglinkConnected(String reason);

    /**
     * Both white and black IP lists are given with a from string, and the Clear methods below take
     * the same from string.
     */
    public static native void SetWhiteIps(String from, String[] ips);

    public static native void SetBlackIps(String from, String[] ips);

    public static native void ClearWhiteIps(String from);

    public static native void ClearBlackIps(String from);

    public static native void ConfirmPush(int sourceType, String msgId, String organizationName, boolean isRegistId, String channelName);

    public static native void CancelDns(String host);

    public static native String GetHostByName(String src, int protocol, long uin);

    /**
     * Eighteen positional parameters; seven of the flags are ints rather than booleans:
     * _forceRefresh, _istestserver, _testip, _disable_CheckIP_flag, _disable_recovery_TTL_value,
     * _isLocaldns and _isForce_ipv6.
     */
    public static native String GetHostByNameFromNova(String _host, String _title, String _topName, String _forceRefreshIP, List<String> _orgIPs,
                                                      int _forceRefresh, boolean _checkipv6,
                                                      boolean _IsTCP, int _istestserver, int _testip,
                                                      boolean _isreport, int _disable_CheckIP_flag, int _disable_recovery_TTL_value, boolean _isIPV6, boolean _reset_connection,
                                                      boolean _doublecheck, int _isLocaldns, int _isForce_ipv6);

    public static native void SetTitanLogLevel(int level);

    public static native void OnDefaultShardInfoChange(String key, String value);

    /**
     * The body is passed as a raw byte array, so binary payloads are not turned into strings on
     * the Java side, while the headers arrive as one string.
     */
    public static native void OnHttpResponse(long uintTaskID, int errtype, String headerStr, byte[] body);

    public static native void BatchRefreshGslb(HashMap<String, StShardInfo> gshareInfoList);

    public static native String ResolveHostByGslb(String url,
                                                  String httpMethod,
                                                  String forceResetName,
                                                  String forceResetIp,
                                                  List<String> forceResetIpList,
                                                  int timeout_interval,
                                                  boolean switch_Host_From_URL,
                                                  int errortypev,
                                                  boolean errorrefresh);

    public static native void UpdateShardInfoList(StShardInfo[] gshareInfoList);

    public static native void UpdatePowerStatus(boolean isSaveMode, boolean isLowPowerMode);

    // 设置banner域名
    public static native void UpdateBannerConfig(StBannerConfig gyro, StBannerConfig payqc, StBannerConfig livestream);

    public static native void SetCloseInvokeAppEvent(boolean isCloseInvokeAppEvent);

    public static native void OnHostCnameChange(String host, String cname, boolean isReset);

    public static native void OnHostCnameMapChange(HashMap<String, String> hostCnameMap, boolean isFailedReport);

    public static native void SetSessionDowngrade(boolean isDisable);

    /**
     * Writing native before static is equivalent to static native in Java.
     */
    public native static boolean IsSessionReady(String from, boolean isReset);

    public static native void BannerUpdateIp(String _host, boolean _is_list_success);

    public static native void SetCloseSvrPing(boolean _is_close_ping);

    public static native void ReportAppEvent(int l1_event_id, int status_code_value, String host, boolean gslb_statu, String ip);

    public static native void RegisterNativeXlog(String logPath, int pid);

    public static native void SetPushLogOpen(boolean isOpen);

    public static native int CheckLocalIpStack();

    /**
     * Takes no argument, unlike OnNetWorkChanged, which passes an on/off flag.
     */
    public static native void OnNetWorkChangeForNova();

    public static native void OnForegroundForNova(boolean isForeground);

    public static native void SetCloseGslb(boolean isDisable);

    public static native void SetForceIpv6(boolean isForceIpv6);

    public static native void SetUa(String ua);

    /**
     * SetHostIpConfig and SetHostDebugIpConfig share one signature: a host, port and IP arrays,
     * and an isback_up flag.
     */
    public static native void SetHostIpConfig(String host, int[] ports, String[] ips, boolean isback_up);

    public static native void SetHostDebugIpConfig(String host, int[] ports, String[] ips, boolean isback_up);

    public static native void SetGslbIps(String[] ips);

    /**
     * String hosts[] is the same type as String[]; Java allows the brackets after the parameter
     * name.
     */
    public static native  void SetHostBackupIps(String hosts[], String[] ips);

    public static native void SetHostDebugIp(String hosts[], String[] ips, int[] ports);

    public static native void SetGslbConfig(StGslbConfig config);

    public static native void SetHttpDnsConfig(StHttpDnsConfig config);

    /**
     * boolean values[] is equivalent to boolean[]; keys and values are passed as two separate
     * arrays.
     */
    public static native void SetDowngradeConfig(String[] key, boolean values[]);

    public static native void SetHostPort(String[] hosts, int[] ports);

    public static native void OnMulticastSyncResp(byte[] body);

    /**
     * GetGslbRedirectInfo and GetAllBizRedirectInfo have the same seven-parameter shape, and each
     * returns a String.
     */
    public static native String GetGslbRedirectInfo(String token, String appname, String httpMethod, String forceResetName,
                                                      List<String> forceResetIpList, int timeout_interval,
                                                      boolean switch_Host_From_URL);

    public static native String GetAllBizRedirectInfo(String token, String appname, String httpMethod, String forceResetName,
                                                    List<String> forceResetIpList, int timeout_interval,
                                                    boolean switch_Host_From_URL);

    /**
     * The batch variants pass a whole HashMap in one call, while the single-key Update methods
     * below set one entry each.
     */
    public static native void BatchUpdateAbConfig(HashMap<String, Boolean> abtestinfo);

    public static native void BatchUpdateExpConfig(HashMap<String, String> expMap);

    public static native void UpdateAbConfig(String key, boolean ab_value);

    public static native void UpdateExpConfig(String key, String exp_value);

    public static native void BatchUpdateKVConfig(HashMap<String, String> kvMap);

    public static native void UpdateKVConfig(String key, String value);

    public static native void UpdatePreLinkInfoConfig(StPreLinkShardInfoItem[] pre_link_list);

    /**
     * Each key-list getter returns its list as one String rather than as an array.
     */
    public static native String GetAbTestKeyList();

    public static native String GetExpKeyList();

    public static native String GetKVKeyList();

    public static native boolean GetCloseGslb();

    public static native String GetDowngradeKeyList();

    public static native void SetBackgroundReconnectTimeout(long timeout_sec);
}
