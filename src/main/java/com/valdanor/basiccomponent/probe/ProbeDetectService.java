/*
 * Bridges a native network-probing library and the app. init registers a command listener on
 * ProbeCommandCenter and then, through connectJNI, loads the library, configures the native side
 * and registers this object as its callback receiver. Commands start native tasks whose ids are
 * mapped to the command object, so the later ReportProbeTask callback can route the result back
 * through the command center. Native callbacks also ask for HTTP requests, the client IP and
 * profile reports. Most entry points return early until isProbeInitialed is set, which happens
 * only at the end of a successful connectJNI.
 */
package com.valdanor.basiccomponent.probe;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.mars.comm.NetStatusUtil;
import com.tencent.mars.xlog.PLog;
import com.valdanor.basiccomponent.probe.jni.C2Java;
import com.valdanor.basiccomponent.probe.jni.DataStructure.DnsRequest;
import com.valdanor.basiccomponent.probe.jni.DataStructure.DnsResponse;
import com.valdanor.basiccomponent.probe.jni.DataStructure.HttpRequest;
import com.valdanor.basiccomponent.probe.jni.DataStructure.HttpResponse;
import com.valdanor.basiccomponent.probe.jni.DataStructure.ProbeAppInfo;
import com.valdanor.basiccomponent.probe.jni.DataStructure.ProbeInitConfig;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanTaskReportStructure;
import com.valdanor.basiccomponent.probe.jni.DataStructure.TcpRequest;
import com.valdanor.basiccomponent.probe.jni.DataStructure.TcpResponse;
import com.valdanor.basiccomponent.probe.jni.Java2C;
import com.valdanor.basiccomponent.titan.ITitanAppDelegate;
import com.valdanor.basiccomponent.titan.Titan;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanAppInfo;
import com.valdanor.basiccomponent.titan.thread.ThreadRegistry;
import com.valdanor.basiccomponent.titan.util.TitanUtil;

import com.valdanor.pinduoduo.foundation.util.JsonUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class ProbeDetectService implements C2Java.ICallBack {

  /**
   * Singleton instance, created lazily by getInstance.
   */
  public static ProbeDetectService service;
  public static final String TAG = "ProbeDetectService";
  /**
   * Set only near the end of connectJNI, after native Init and callback registration succeed, so
   * native calls are never made before the native side is configured.
   */
  public static final AtomicBoolean isProbeInitialed = new AtomicBoolean(false);
  /**
   * Maps a native task id to the command object received in onProcessCommand. ReportProbeTask
   * removes the entry when the task reports, so each id delivers at most one result.
   */
  public static final ConcurrentHashMap<Long, Object> mProbeTaskMap = new ConcurrentHashMap<>();
  /**
   * Set by init and used only to read the network type for failed HTTP responses. While it is
   * null, netType is reported as -1.
   */
  public static Context applicationContext = null;

  public static final String COMMAND_KEY = "pnm-app-probe";
  public static final String AB_PROBE_ACCEPT_COMMAND_KEY = "ab_probe_accept_command_5190";

  // HTTP 异步任务错误码
  public static final int ERROR_CRASH = -2;
  public static final int ERROR_REQUEST_FAILED = -1;

  public int appId;
  public ProbeCommandCenter probeCommandCenter;
  /**
   * Defaults to true. onForeground stores the value before its init check, so a state set before
   * init is replayed to the native side by connectJNI.
   */
  public volatile boolean isForeground = true;

  /**
   * Returns true only for a positive task id. startProbeTask returns 0 for every failure,
   * including calls made before init completes.
   */
  public ProbeCommandCenter.ProbeCommandListener probeCommandListener = new ProbeCommandCenter.ProbeCommandListener() {
    @Override
    public boolean onProcessCommand(Object obj, String payload) {
      PLog.d(TAG, "onProgressCommand:" + payload);
      long id;
      // The task is started and its id stored under the same lock that ReportProbeTask takes, so
      // a report for a task that finishes at once waits until the object is stored.
      synchronized (mProbeTaskMap) {
        id = startProbeTask(payload);
        if (id > 0) {
          mProbeTaskMap.put(id, obj);
        }
      }
      if (id > 0) {
        PLog.i(TAG, "start Probe task success. id:" + id);
        return true;
      } else {
        PLog.i(TAG, "start Probe task failed. id:" + id);
        return false;
      }
    }
  };

  /** 从JNI层获取HTTP请求参数 */
  @Override
  public void AsyncHttpRequest(final String requestJson) {
    // Parsing and the delegate call run on a background thread. The native side gets its answer
    // through Java2C.OnHttpResponse, from either the delegate callback or an error response built
    // here.
    PLog.i(TAG, "AsyncHttpTask: requestJson:" + requestJson);
    if (!isProbeInitialed.get()) {
      PLog.i(TAG, "ProbeDetectService not init.");
      return;
    }
    if (TextUtils.isEmpty(requestJson)) {
      PLog.i(TAG, "requestJson is empty, do nothing.");
      return;
    }
    ThreadRegistry.dispatchToBackgroundThread(
        new Runnable() {
          @Override
          public void run() {
            final HttpRequest httpRequest = JsonUtils.fromJson(requestJson, HttpRequest.class);
            // If the JSON cannot be parsed into a request, nothing is sent back to the native
            // side.
            if (httpRequest == null) {
              return;
            }
            try {
              Titan.getAppDelegate()
                  .getProbeDelegate()
                  .getProbeTestResult(
                      httpRequest,
                      new ITitanAppDelegate.IProbeResponseCallback() {

                        @Override
                        public void onFail(Exception e) {
                          // The failure response copies probeRequestType, taskId and seq from the
                          // request so the native side can match it to the pending request.
                          HttpResponse response = new HttpResponse();
                          response.probeRequestType = httpRequest.getProbeRequestType();
                          response.taskId = httpRequest.getTaskId();
                          response.seq = httpRequest.getSeq();
                          if (applicationContext != null) {
                            response.netType = NetStatusUtil.getNetType(applicationContext);
                          } else {
                            response.netType = -1;
                            PLog.i(TAG, "context is null, net type is unknown. set -1.");
                          }
                          response.errCode = ERROR_REQUEST_FAILED;
                          // Native methods may only be invoked once the library is loaded;
                          // otherwise the response is dropped.
                          if (ProbeSoManager.isProbeSoLoadSuccess()) {
                            Java2C.OnHttpResponse(response);
                          }
                        }

                        @Override
                        public void onResponse(HttpResponse response) {
                          if (ProbeSoManager.isProbeSoLoadSuccess()) {
                            try {
                              Java2C.OnHttpResponse(response);
                              PLog.i(TAG, "Java2C.OnHttpResponse:" + response.toString());
                            } catch (Exception e) {
                              PLog.i(TAG, "OnHttpResponse Error:" + e.getMessage());
                            }
                          }
                        }
                      });
            } catch (Throwable t) {
              // Reached when the delegate lookup or the synchronous part of getProbeTestResult
              // throws. This case is reported with ERROR_CRASH rather than ERROR_REQUEST_FAILED.
              PLog.i(TAG, "error:" + t.getMessage());
              HttpResponse response = new HttpResponse();
              response.probeRequestType = httpRequest.getProbeRequestType();
              response.taskId = httpRequest.getTaskId();
              response.seq = httpRequest.getSeq();
              if (applicationContext != null) {
                response.netType = NetStatusUtil.getNetType(applicationContext);
              } else {
                response.netType = -1;
                PLog.i(TAG, "context is null, net type is unknown. set -1.");
              }
              response.errCode = ERROR_CRASH;
              if (ProbeSoManager.isProbeSoLoadSuccess()) {
                Java2C.OnHttpResponse(response);
              }
            }
          }
        });
  }

  /** 从JNI层获取本地IP */
  @Override
  public String GetClientIp() {
    // A null IP is turned into an empty string, so the native caller always receives a non-null
    // value.
    String ip = Titan.getAppDelegate().getProbeDelegate().getClientIp();
    if (ip == null) {
      PLog.i(TAG, "get clientIp failed.");
      return "";
    }
    return ip;
  }

  /** 探测结果上报 */
  @Override
  public void ReportProbeProfile(int jceType, String jceJson) {
    PLog.i(TAG, "ReportProbeProfile: type:" + jceType + " report:" + jceJson);
    if (!isProbeInitialed.get()) {
      PLog.i(TAG, "ProbeDetectService not init.");
      return;
    }
    try {
      // If parsing yields null, the report is skipped. Any throwable is logged instead of being
      // propagated back into the native caller.
      TitanTaskReportStructure structure =
          JsonUtils.fromJson(jceJson, TitanTaskReportStructure.class);
      if (structure != null) {
        Titan.getReporter()
            .titanSceneReport(
                5,
                1,
                structure.tags,
                structure.fileds,
                null,
                structure.values);
      }
    } catch (Throwable t) {
      PLog.i(TAG, "reportProbeError. e:" + t.getMessage());
    }
  }

  @Override
  public void ReportProbeTask(String jsonPayload, long id) {
    if (!isProbeInitialed.get()) {
      PLog.i(TAG, "ProbeDetectService not init.");
      return;
    }
    PLog.i(TAG, "ReportProbeTask: id:" + id);
    Object obj = null;
    // get and remove run under the same lock as the listener's start-and-put, so a result for a
    // task that finishes at once cannot miss its object. A second report for the same id finds
    // nothing and is logged.
    synchronized (mProbeTaskMap) {
      obj = mProbeTaskMap.get(id);
      mProbeTaskMap.remove(id);
    }
    // The result is dropped when no object was stored for this id, for example when startProbeTask
    // returned 0 and nothing was put.
    if (obj != null && probeCommandCenter != null) {
      probeCommandCenter.reportCommandResult(obj, jsonPayload);
    } else {
      PLog.i(TAG, "[ReportProbeTask Failed] object is null.");
    }
  }

  /**
   * Double-checked locking: the lock is taken only while the instance has not yet been created.
   */
  public static ProbeDetectService getInstance() {
    if (service == null) {
      synchronized (ProbeDetectService.class) {
        if (service == null) {
          service = new ProbeDetectService();
        }
      }
    }
    return service;
  }

  /** 初始化拨测模块 */
  public void init(
      @NonNull final Context context,
      int appId,
      @NonNull final ProbeCommandCenter probeCommandCenter) {
    // appId must be set before connectJNI, because it goes into ProbeInitConfig. A command that
    // arrives between registration and the end of connectJNI is rejected, since startProbeTask
    // returns 0 while the flag is unset.
    this.appId = appId;
    this.probeCommandCenter = probeCommandCenter;
    applicationContext = context;
    if (probeCommandCenter != null) {
      probeCommandCenter.registerStickyCommandListener(COMMAND_KEY, probeCommandListener);
      PLog.i(TAG, "register sticky command listener.");
    }
    connectJNI(context);
  }

  /** 应用前后台状态 */
  public void onForeground(boolean foreground) {
    // The state is stored before the init check so connectJNI can forward it once initialization
    // completes.
    this.isForeground = foreground;
    if (!isProbeInitialed.get()) {
      PLog.i(TAG, "ProbeDetectService not init.");
      return;
    }
    if (ProbeSoManager.isProbeSoLoadSuccess()) {
      try {
        Java2C.OnForeground(foreground);
      } catch (Throwable t) {
        PLog.i(TAG, "onForeground error:" + t.getMessage());
      }
    } else {
      PLog.i(TAG, "foreground:so not ready.");
    }
  }

  public void release() {
    if (!isProbeInitialed.get()) {
      PLog.i(TAG, "ProbeDetectService not init.");
      return;
    }
    try {
      // The native release and the listener unregistration happen only when the library is loaded.
      // Any throwable is logged.
      if (ProbeSoManager.isProbeSoLoadSuccess()) {
        Java2C.Release();
        if (probeCommandCenter != null) {
          probeCommandCenter.unregisterCommandListener(probeCommandListener);
        }
        PLog.i(TAG, "[Release Success]");
      }
    } catch (Throwable t) {
      PLog.i(TAG, "Release Error:" + t.getMessage());
    }
  }

  /**
   * 异步执行探测任务
   *
   * @param command 任务列表
   * @return task通信用的ID
   */
  public long startProbeTask(String command) {
    if (!isProbeInitialed.get()) {
      PLog.i(TAG, "ProbeDetectService not init.");
      return 0;
    }
    PLog.i(TAG, "sart Probe task");
    if (!TextUtils.isEmpty(command)) {
      if (ProbeSoManager.isProbeSoLoadSuccess()) {
        try {
          // The command must be a JSON object with a string "task", e.g. {"task":"..."}; only that
          // string reaches the native side. A missing key or malformed JSON throws, is caught, and
          // 0 is returned.
          return Java2C.StartProbeTask(new JSONObject(command).getString("task"));
        } catch (Throwable t) {
          PLog.i(TAG, "startProTask error:" + t.getMessage());
        }
      } else {
        PLog.i(TAG, "Probe so not ready.");
      }
    } else {
      PLog.i(TAG, "payload is empty.");
    }
    return 0;
  }

  /** Dns同步探测 */
  @Nullable
  public DnsResponse syncDnsDetect(String json) {
    // Returns null when not initialized, for empty input, when the library is not loaded, when the
    // native side returns an empty string, or on any throwable.
    DnsResponse dnsResponse = null;
    if (!isProbeInitialed.get()) {
      PLog.i(TAG, "ProbeDetectService not init.");
      return null;
    }
    PLog.i(TAG, "syncDnsDetect:" + json);
    if (TextUtils.isEmpty(json)) {
      PLog.i(TAG, "dnsTaskJson is empty. return null.");
      return null;
    }
    if (!ProbeSoManager.isProbeSoLoadSuccess()) {
      PLog.i(TAG, "dns:so not ready. return empty.");
      return dnsResponse;
    }
    try {
      DnsRequest dnsRequest = JsonUtils.fromJson(json, DnsRequest.class);
      String dnstring = Java2C.SyncDnsDetect(dnsRequest);
      if (!TextUtils.isEmpty(dnstring)) {
        dnsResponse = JsonUtils.fromJson(dnstring, DnsResponse.class);
      }
    } catch (Throwable t) {
      PLog.i(TAG, "syncDnsDetect error, return null. e:" + t.getMessage());
    }
    return dnsResponse;
  }

  /** TCP同步探测 */
  @Nullable
  public TcpResponse syncTcpDetect(String string) {
    // Follows the same path as syncDnsDetect: null for every failure, otherwise the native JSON
    // result parsed into a TcpResponse.
    TcpResponse tcpResponse = null;
    if (!isProbeInitialed.get()) {
      PLog.i(TAG, "ProbeDetectService not init.");
      return null;
    }
    PLog.i(TAG, "syncTcpDetect:" + string);
    if (TextUtils.isEmpty(string)) {
      PLog.i(TAG, "tcpTaskJson is empty. return empty.");
      return null;
    }
    if (!ProbeSoManager.isProbeSoLoadSuccess()) {
      PLog.i(TAG, "tcp:so not ready. return empty.");
      return tcpResponse;
    }
    try {
      TcpRequest tcpRequest = JsonUtils.fromJson(string, TcpRequest.class);
      String tcpresponseString = Java2C.SyncTcpDetect(tcpRequest);
      if (!TextUtils.isEmpty(tcpresponseString)) {
        tcpResponse = JsonUtils.fromJson(tcpresponseString, TcpResponse.class);
      }
    } catch (Throwable t) {
      PLog.i(TAG, "syncDnsDetect error, return empty. e:" + t.getMessage());
    }
    return tcpResponse;
  }

  /**
   * Steps run in a fixed order: load the library if needed, register native logging, Init, send
   * app info, set the callback, set the flag, then replay the foreground state. The flag must be
   * set before onForeground, which returns early while it is false. Any throwable leaves the flag
   * false.
   */
  private void connectJNI(Context context) {
    try {
      if (!ProbeSoManager.isProbeSoLoadSuccess()) {
        PLog.i(TAG, "Probe so has not been loaded, now load.");
        ProbeSoManager.loadProbeLibrary(context);
      }
      if (ProbeSoManager.isProbeSoLoadSuccess()) {
        ProbeInitConfig probeInitConfig = new ProbeInitConfig(appId, getBaseAppPath(context));
        // native xlog level: 0 for debug builds, 2 otherwise
        Java2C.RegisterNativeXlog(
            "libmarsxlog.so",
            TitanUtil.isDebugBuild(context) ? 0 : 2);
        Java2C.Init(probeInitConfig);
        Java2C.OnAppInfoChange(getProbeAppInfo());
        C2Java.setCallBack(this);
        // Only now does the rest of the class accept calls. release does not reset this flag.
        isProbeInitialed.getAndSet(true);
        onForeground(isForeground);
        PLog.i(TAG, "[Init success] init config:" + probeInitConfig.toString());
      } else {
        PLog.i(TAG, "[Init failed] so not ready.");
      }
    } catch (Throwable t) {
      PLog.i(TAG, "[Init error] e:" + t.getMessage());
    }
  }

  /**
   * Returns the parent of the files directory with a trailing slash, e.g. "/data/user/0/pkg/files"
   * becomes "/data/user/0/pkg/". Returns null for a null context or a failed lookup.
   */
  private String getBaseAppPath(Context context) {
    if (context == null) {
      PLog.w(TAG, "getContext null.");
      return null;
    }
    String appPath = null;
    try {
      appPath = context.getFilesDir().getParentFile().getAbsolutePath();
    } catch (Exception e) {
      PLog.e("ProbeDetectService", "e:%s", Log.getStackTraceString(e));
    }
    // A null or empty path is returned unchanged, so endsWith is never called on null.
    if (TextUtils.isEmpty(appPath)) {
      return appPath;
    }
    if (!appPath.endsWith("/")) {
      appPath = appPath + "/";
    }
    return appPath;
  }

  private ProbeAppInfo getProbeAppInfo() {
    // Copies device and app fields from Titan's app info. If the provider returns null, the throw
    // is caught by connectJNI, which leaves the service uninitialized.
    TitanAppInfo titanAppInfo = Titan.getAppDelegate().getAppInfoProvider().getAppInfo();
    ProbeAppInfo probeAppInfo = new ProbeAppInfo();
    probeAppInfo.titanId = titanAppInfo.titanId;
    probeAppInfo.version = titanAppInfo.appVersion;
    probeAppInfo.os = titanAppInfo.os;
    probeAppInfo.channel = titanAppInfo.channel;
    probeAppInfo.manufacturer = titanAppInfo.manufacurer;
    probeAppInfo.model = titanAppInfo.model;
    probeAppInfo.osVersion = titanAppInfo.osVersion;
    probeAppInfo.repackage = titanAppInfo.repackage;
    probeAppInfo.uid = titanAppInfo.uid;
    probeAppInfo.brand = titanAppInfo.brand;
    probeAppInfo.rom = titanAppInfo.rom;
    probeAppInfo.cpuArch = titanAppInfo.cpuArch;
    return probeAppInfo;
  }
}
