/*
 * Builds and sends a report for an exception the app caught itself. run merges extra data from the
 * throwable and the registered providers, the caller's map, device parameters and page info into
 * one map. It then packs that map with memory, storage, foreground state and the logcat tail into
 * an ExceptionBean. The MD5 of the bean's stack text gates the upload through PapmUtils.canUpload.
 * Each registered CrashListener gets onBeforeUpload before the JSON report is written to disk and
 * sent.
 */
package com.valdanor.pinduoduo.crash.plugin;

import android.app.Application;
import android.os.Process;

import app.obtedor.util.PapmUtils;
import com.valdanor.pinduoduo.apm.crash.data.ExceptionBean;
import com.valdanor.pinduoduo.papm.listener.CrashListener;
import com.valdanor.pinduoduo.papm.core.PapmCore;
import com.valdanor.pinduoduo.crash.info.DeviceInfoCache;
import com.valdanor.pinduoduo.papm.upload.ReportUploader;
import com.valdanor.pinduoduo.papm.util.DeviceInfoUtils;
import com.valdanor.pinduoduo.papm.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;

public class CaughtExceptionUploader implements Runnable {

  public final CrashPluginHelper plugin;
  public final Throwable throwable;
  public final Thread thread;
  public final String reason;
  /**
   * Caller-supplied key/value pairs, which may be null or empty; they are merged after the
   * provider data, so their keys replace those entries.
   */
  public final Map extras;

  public CaughtExceptionUploader(CrashPluginHelper crashPluginHelper, Throwable e,
      Thread thread, String reason, Map extra) {
    this.plugin = crashPluginHelper;
    this.throwable = e;
    this.thread = thread;
    this.reason = reason;
    this.extras = extra;
  }

  @Override
  public void run() {
    Throwable e = this.throwable;
    Thread thread = this.thread;
    String subType = this.reason;
    Set subDetailInfo = this.plugin.customDataProviders;
    Map extras = this.extras;
    // The enabled flag is read when run executes, not when the task is built; if the plugin is
    // off, run only logs.
    boolean enabled = CrashPluginHelper.getInstance().enabled;
    if (enabled) {
      com.valdanor.pinduoduo.crash.callback.DeviceInfoProvider deviceInfoProvider = PapmCore.getInstance().config;
      Application application = PapmCore.getInstance().application;

      // Each later putAll replaces equal keys: for a key in both the caller's extras and the
      // device params, the device value is kept, and page info overrides every earlier source.
      Map combinedExtra = CrashProcessor.combineExtraInfo(e, subDetailInfo);
      if (extras != null && !extras.isEmpty()) {
        combinedExtra.putAll(extras);
      }
      Map deviceParams = deviceInfoProvider.buildReportParams();
      if (!deviceParams.isEmpty()) {
        combinedExtra.putAll(deviceParams);
      }
      boolean enabled_2 = CrashPluginHelper.getInstance().enabled;
      if (enabled_2) {
        // Throws NullPointerException when host is unset, which ends run before page info is read
        // or anything is uploaded.
        Objects.requireNonNull(CrashPluginHelper.getInstance().host);
      }
      Map pageInfo = CrashInfoHelper.getPageInfo();
      if (pageInfo != null && !pageInfo.isEmpty()) {
        combinedExtra.putAll(pageInfo);
      }

      ExceptionBean exceptionBean = CrashProcessor
          .createExceptionBean(e, thread, DeviceInfoCache.getInstance().getInternalNo(),
              CommonUtil.isAppInForeground(application),
              DeviceInfoUtils.getAvailMemory(application), DeviceInfoUtils.getTotalMemory(application),
              DeviceInfoUtils.getAvailableStorage(),
              DeviceInfoUtils.getTotalStorage(), combinedExtra,
              CommonUtil.getLogcatTail(Process.myPid()),
              PapmUtils.getMemoryInfoText(application), null);
      PapmUtils.logInfo("Papm.Crash.WrongProcessor", "uploadCaughtException: " + exceptionBean.toString());
      // The hash of the stack text identifies repeats of the same crash; it is checked against the
      // upload limit and handed to the callback.
      String crashMd5 = CommonUtil.md5Hex(exceptionBean.getCrashStacks());
      if (!PapmUtils
          .canUpload(3, CrashPluginHelper.currentTime(), crashMd5)) {
        PapmUtils.logInfo("Papm.Crash.WrongProcessor", "uploadCaughtException !canUploadFrequent");
      } else {
        Objects.requireNonNull(CrashPluginHelper.getInstance().host);
        combinedExtra.put("stackMd5", crashMd5);

        JSONObject uploadJson = CrashProcessor.buildUploadJson(subType, exceptionBean);
        if (uploadJson == null) {
          PapmUtils.logInfo("Papm.Crash.WrongProcessor", "uploadCaughtException java Crash is null, return.");
        } else {
          // The set is copied while its lock is held and the copy is iterated, so a listener that
          // changes the set from onBeforeUpload does not disturb this loop.
          synchronized (subDetailInfo) {
            Iterator iterator = (new ArrayList((Collection) subDetailInfo)).iterator();

            while (iterator.hasNext()) {
              CrashListener listener = (CrashListener) iterator.next();

              // A failing listener is logged and skipped, so the remaining listeners and the
              // upload still run.
              try {
                listener.onBeforeUpload();
              } catch (Throwable tr) {
                PapmUtils.logErrorWithThrowable("Papm.Crash.WrongProcessor", "", tr);
              }
            }
          }

          // The report is saved to a file before sending; its path goes to the callback along with
          // the subtype and hash.
          String pathName = PapmUtils.writeCrashObjectToFile(uploadJson, CrashPluginHelper.currentTime());
          Objects.requireNonNull(PapmCore.getInstance().config);
          ReportUploader
              .uploadQuickReport(uploadJson, new CaughtExceptionUploadCallback(subType, crashMd5, pathName),
                  true);
        }
      }
    } else {
      PapmUtils.logInfo("Papm.Crash.WrongProcessor", "uploadCaughtException: CrashPlugin not init, return!");
    }
  }
}
