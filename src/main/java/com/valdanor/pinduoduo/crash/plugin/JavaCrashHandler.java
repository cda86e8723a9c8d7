/*
 * Handles uncaught Java exceptions. It gathers report parameters, page info and device state into
 * an ExceptionBean, saves an upload JSON to a file, starts the report service and notifies
 * listeners. Finally it passes the exception to the handler it wraps. Two kinds of crash only log
 * and never reach the wrapped handler: a second crash on the thread that crashed last, and any
 * crash after this handler has seen an OutOfMemoryError.
 */
package com.valdanor.pinduoduo.crash.plugin;

import android.app.Application;
import android.text.TextUtils;

import com.valdanor.pinduoduo.apm.crash.data.ExceptionBean;
import com.valdanor.pinduoduo.papm.listener.CrashListener;
import com.valdanor.pinduoduo.papm.util.DeviceInfoUtils;
import com.valdanor.pinduoduo.papm.util.CommonUtil;
import com.valdanor.pinduoduo.crash.info.DeviceInfoCache;
import com.valdanor.pinduoduo.papm.core.PapmCore;
import app.obtedor.util.PapmUtils;
import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;

public class JavaCrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Wrapped handler; it receives every exception that gets past the early return.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;
    public Set<CrashListener> crashCallbacks;
    /**
     * Id of the last crashed thread handled here; -1 before any crash.
     */
    public volatile long crashThreadId = -1;
    public volatile boolean isOom = false;
    /**
     * Static, so it spans every handler instance: a second OutOfMemoryError reaching this check
     * exits the VM with status 1.
     */
    public static volatile boolean oomHandled;

    public JavaCrashHandler(Thread.UncaughtExceptionHandler handler, Set<CrashListener> callbacks) {
        defaultHandler = handler;
        crashCallbacks = callbacks;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        CrashPluginHelper.getInstance().crashHappened = true;
        // Example: thread 7 crashes and is reported, then a further throw on thread 7 lands here
        // and only logs.
        if (crashThreadId == t.getId() || isOom) {
            PapmUtils.logInfoWithThrowable("Papm.ExceptionHandler", "uncaughtException happen but crashed before, isoom: " + isOom, e);
            return;
        }
        try {
            // Matches the exact class name, so subclasses of OutOfMemoryError are not treated as
            // OOM.
            isOom = "java.lang.OutOfMemoryError".equals(e.getClass().getName());
            if (isOom) {
                if (oomHandled) {
                    // 处理OOM过程中再次发生OOM，直接终止虚拟机
                    PapmUtils.logInfo("Papm.ExceptionHandler", "uncaughtException recursive oom. Terminate VM!");
                    Runtime.getRuntime().exit(1);
                } else {
                    oomHandled = true;
                }
            }
            PapmUtils.logInfo("Papm.ExceptionHandler", "uncaughtException is oom: " + isOom);
        } catch (Throwable e2) {
            PapmUtils.logInfoWithThrowable("Papm.ExceptionHandler", "uncaughtException error", e2);
        }

        crashThreadId = t.getId();
        Set<CrashListener> set = crashCallbacks;
        boolean oom = isOom;

        Map<String, String> extraInfo = CrashProcessor.combineExtraInfo(e, set);
        Map<String, String> reportParams = PapmCore.getInstance().config.buildReportParams();
        // Page info entries overwrite report parameters with the same key; in the main process
        // this supplies the foreground flag read below.
        Map<String, String> pageInfo = CrashInfoHelper.getPageInfo();
        if (pageInfo != null && !pageInfo.isEmpty()) {
            reportParams.putAll(pageInfo);
        }
        boolean foreground = false;
        // host must be set; requireNonNull throws NullPointerException otherwise, before any file
        // is saved.
        Objects.requireNonNull(CrashPluginHelper.getInstance().host);
        if (!reportParams.isEmpty()) {
            extraInfo.putAll(reportParams);
            foreground = "1".equals(reportParams.get("foreground"));
        }

        Application application = PapmCore.getInstance().application;
        ExceptionBean exceptionBean = CrashProcessor.createExceptionBean(e, t, DeviceInfoCache.getInstance().getInternalNo(), foreground, DeviceInfoUtils.getAvailMemory(application), DeviceInfoUtils.getTotalMemory(application), DeviceInfoUtils.getAvailableStorage(), DeviceInfoUtils.getAvailableStorage(), extraInfo, CommonUtil.getLogcatTail(android.os.Process.myPid()), PapmUtils.getMemoryInfoText(application), CommonUtil.getThreadInfo());
        Objects.requireNonNull(CrashPluginHelper.getInstance().host);
        String stacksMd5 = CommonUtil.md5Hex(exceptionBean.getCrashStacks());
        if (!TextUtils.isEmpty(stacksMd5)) {
            extraInfo.put("crashStackMd5", stacksMd5);
        }
        PapmUtils.logInfo("Papm.Crash.Processor", "onJvmCrashHappened: " + exceptionBean);
        Objects.requireNonNull(CrashPluginHelper.getInstance().host);
        // OOM crashes get the java_oom type in the JSON, but the file is still saved under the
        // java type.
        JSONObject uploadJson = CrashProcessor.buildUploadJson(oom ? "java_oom" : "java", exceptionBean);
        if (uploadJson == null) {
            PapmUtils.logInfo("Papm.Crash.Processor", "onJvmCrashHappened javaCrash is null, return.");
        } else {
            String savedPath = CrashProcessor.saveCrashInfoToFile(uploadJson, "java", exceptionBean.getCrashTime());
            CrashProcessor.recordLatestCrashInfo(exceptionBean, false);
            PapmUtils.logInfo("Papm.Crash.Processor", "onJvmCrashHappened saveCrashInfo2File: " + savedPath);
            CrashProcessor.startReportService(exceptionBean, uploadJson, savedPath, "java");
            CrashProcessor.notifyCrashListeners(exceptionBean, set);
        }
        // Reached for every crash that passed the early return, including when no upload JSON was
        // built.
        defaultHandler.uncaughtException(t, e);
    }
}
