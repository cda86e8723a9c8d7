/*
 * Static entry points that pass calls into the host-side services. They read config and experiment
 * values, send key-value and PMM reports, and record render process stuck and recover state. They
 * also forward load info, long tasks, resource metrics and dex path errors to their managers. The
 * config and experiment getters log each result and rethrow any failure unchanged. reportKV and
 * reportPMM stamp the core version into the caller's tag map before reporting. The render process
 * callbacks write shared static state in MecoRenderProcessMonitor.
 */
package meco.delegate;

import com.android.meco.base.config.MecoConfigDelegate;
import com.android.meco.base.report.ResourceParams;
import com.android.meco.base.settings.MecoRenderProcessMonitor;

import app.util.StringHelper;

import java.util.HashMap;
import java.util.Map;

import meco.core.InternalMeco;
import meco.core.dex.MecoBroadcastManager;
import meco.core.utils.ConfigDelegateHolder;
import meco.logger.MLog;
import meco.statistic.ReportMgr;
import meco.util.MecoRenderLongTaskManager;

/*
 * 反射方式调用插件中变量、函数
 */
public class MecoReflectDelegate {

  private static final String TAG = "Meco.MecoReflectDelegate";
  private static final int GPU_INFO_CMTV_ID = 11042;

  public static String dexPath;
  public static String jniLibsPath;

  /**
   * The delegate is fetched on every call, so a failure there or in the lookup is logged at info
   * level and then rethrown to the caller.
   */
  public static String getConfig(String configName, String defaultValue) {
    try {
      String configValue = ConfigDelegateHolder.getMecoConfigDelegate().getConfig(configName, defaultValue);
      MLog.i(TAG, "getConfig, key: %s, value: %s", configName, configValue);
      return configValue;
    } catch (Throwable e) {
      MLog.i(TAG, "getConfig:", e);
      throw e;
    }
  }

  /**
   * Any exception while reaching the API provider is logged, and the method falls back to true
   * instead of propagating it.
   */
  public static boolean isProcessStartByUser() {
    try {
      boolean result = InternalMeco.getInstance().getMecoDelegate().getMecoApiProvider().isProcessStartByUser();
      MLog.i(TAG, "isProcessStartByUser, startByUser: %b", result);
      return result;
    } catch(Exception e) {
      MLog.e(TAG, "isProcessStartByUser, e:", e);
    }
    return true;
  }

  public static void reportKV(int cmtvId, Map<String, String> tagData,
                              Map<String, String> strData, Map<String, Long> longData) {
    MLog.i(TAG, "reportKV, groupID: %d, tagData: %s, strData: %s, longMap: %s",
    cmtvId, tagData, strData, longData);
    // The caller's map is modified in place; with a null tag map the core version is skipped and
    // the report still goes out.
    if (tagData != null) {
      tagData.put("core_version", InternalMeco.getInstance().getCoreVersion());
    }
    ReportMgr.getInstance().getReporter().reportKV(cmtvId, tagData, strData, longData);
  }

  public static void reportPMM(int cmtvId, Map<String, String> tagData, Map<String, String> strData, Map<String, Long> longData) {
    MLog.i(TAG, "reportPMM, pmmGroupId: %d, tagData: %s, strData: %s, longMap: %s", cmtvId, tagData, strData, longData);
    if (tagData != null) {
      tagData.put("core_version", InternalMeco.getInstance().getCoreVersion());
    }
    ReportMgr.getInstance().getReporter().reportPMM(cmtvId, tagData, strData, longData);
  }

  /**
   * Unlike the other getters, the delegate comes from InternalMeco rather than
   * ConfigDelegateHolder; failures are logged and rethrown.
   */
  public static boolean isMonikaFlowControl(String flowControlKey, boolean flowControlDefault) {
    try {
      boolean result = InternalMeco.getInstance().getMecoConfigDelegate().
              isMonikaFlowControl(flowControlKey, flowControlDefault);
      MLog.i(TAG, "isMonikaFlowControl, key: %s, value: %b", flowControlKey, result);
      return result;
    } catch (Throwable e) {
      MLog.i(TAG, "isMonikaFlowControl:",  e);
      throw e;
    }
  }

  public static void logHandledThrowable(Throwable throwable) {
    MecoConfigDelegate instance = ConfigDelegateHolder.getMecoConfigDelegate();
    // A missing delegate makes this a silent no-op, so handled throwables are dropped rather than
    // raising an error.
    if (instance != null) {
      instance.logHandledThrowable(throwable);
    }
  }

  public static String getMonikaExpValue(String key, String defValue) {
    try {
      String value = ConfigDelegateHolder.getMecoConfigDelegate().getMonikaExpValue(key, defValue);
      MLog.i(TAG, "getMonikaExpValue, key: %s, value: %s", key, value);
      return value;
    } catch (Throwable e) {
      MLog.i(TAG, "getMonikaExpValue:",  e);
      throw e;
    }
  }

  /**
   * Every detail is stored in the shared monitor alongside the stuck flag, so readers of the
   * monitor see the latest stuck event.
   */
  public static void onRenderProcessStuck(String page_url, String currentTask, int pid,
                                          int expectTime, int actualTime) {
    MLog.i(TAG, "onRenderProcessStuck, url: %s, task: %s, pid: %d, setDuration: %d, actualDuration: %d",
            page_url, currentTask, pid, expectTime, actualTime);
    MecoRenderProcessMonitor.setProcessStuck(true);
    MecoRenderProcessMonitor.setUrl(page_url);
    MecoRenderProcessMonitor.setTask(currentTask);
    MecoRenderProcessMonitor.setPid(pid);
    MecoRenderProcessMonitor.setSetDuration(expectTime);
    MecoRenderProcessMonitor.setActualDuration(actualTime);
  }

  public static void onRenderProcessRecover() {
    MLog.i(TAG, "onRenderProcessRecover");
    // Only the flag is cleared; url, task, pid and durations from the last stuck event stay in the
    // monitor.
    MecoRenderProcessMonitor.setProcessStuck(false);
  }

  public static void onRenderProcessGoneUnhandled(String pageUrl, String pageUrlPath) {
    MLog.i(TAG, "onRenderProcessGoneUnhandled, pageUrl: %s, pageUrlPath: %s", pageUrl, pageUrlPath);
    // The page URL goes into the string data, while the URL path and the fixed type "unhandled"
    // become tags.
    HashMap<String, String> data = new HashMap<String, String>();
    data.put("page_url", pageUrl);
    HashMap<String, String> tagData =
            StringHelper.pairMap("page_url_path", pageUrlPath, "type", "unhandled");
    tagData.put("webview_type", "meco");
    MLog.i(TAG, "onRenderProcessGoneUnhandled, doReport: tags %s, data %s", tagData, data);
    // The reporter is called directly with group 10941 and no long data, so no core_version tag is
    // added here.
    ReportMgr.getInstance().getReporter().reportKV(10941, tagData, data, null);
  }

  public static void onGpuInfoUpdate(String glVendor, String glRenderer, String glVersion) {
    MLog.i(TAG, "onGpuInfoUpdate, glVendor: %s, glRenderer: %s, glVersion: %s", glVendor, glRenderer, glVersion);
    HashMap<String, String> dataMap = new HashMap<>();
    dataMap.put("gl_vendor", glVendor);
    dataMap.put("gl_renderer", glRenderer);
    HashMap<String, String> keyMap = StringHelper.singletonMap("gl_version", glVersion);
    // Vendor and renderer are passed as the tag map and the GL version as string data; this also
    // bypasses reportKV above, so no core_version tag is added.
    ReportMgr.getInstance().getReporter().reportKV(GPU_INFO_CMTV_ID, dataMap, keyMap, null);
  }

  public static void onPostMecoLoadInfo(Map<String, Object> info) {
    MLog.i(TAG, "onPostMecoLoadInfo, info:%s", info);
    InternalMeco.getInstance().getMecoDelegate().getMecoApiProvider().onPostMecoLoadInfo(info);
  }

  public static void reportStaticResourceLoadMetrics(String url,  Map<String, Long> timingMap,
                                                     String fromType, String mimeType, String resourceIp) {
    ResourceParams resourceParams =
            new ResourceParams.Builder().url(url).protocol(fromType).mimeType(mimeType).ip(resourceIp).build();
    // Timing values are attached after build, then the whole set is handed to the reporter.
    resourceParams.addLongValues(timingMap);
    ReportMgr.getInstance().getReporter().reportStaticResourceLoadMetrics(resourceParams);
  }

  public static void onRenderLongTask(String url, String name, String lastSafePosition, long rawStartTime,
                                             long receiveTimeStamp, long endTime, boolean isUnresponsive) {
    MecoRenderLongTaskManager.getInstance()
            .onRenderLongTask(url, name, lastSafePosition, rawStartTime, receiveTimeStamp, endTime, isUnresponsive);
  }

  public static void onMecoDexPathError(String errorStack, String systemWebViewVersion) {
    MecoBroadcastManager.sendDexPathError(errorStack, systemWebViewVersion);
  }
}
