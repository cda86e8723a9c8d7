/*
 * Runnable that carries an exit record and two info maps; when run, it checks that the crash
 * plugin's host is set.
 */
package com.valdanor.pinduoduo.crash.plugin;

import android.app.ApplicationExitInfo;

import app.obtedor.util.PapmUtils;

import java.util.LinkedHashMap;
import java.util.Objects;

public class ExitInfoTask implements Runnable {

    public final LinkedHashMap summaryInfo;
    public final LinkedHashMap detailInfo;
    public final ApplicationExitInfo exitInfo;

    public ExitInfoTask(LinkedHashMap summaryInfo, LinkedHashMap detailInfo, ApplicationExitInfo exitInfo) {
        this.summaryInfo = summaryInfo;
        this.detailInfo = detailInfo;
        this.exitInfo = exitInfo;
    }

    @Override
    public void run() {
        // Any throwable from these checks, including the NullPointerException for a missing host,
        // is caught and logged rather than propagated to whoever runs the task.
        try {
            Objects.requireNonNull(CrashPluginHelper.getInstance().host);
            Objects.requireNonNull(CrashPluginHelper.getInstance().host);
        } catch (Throwable tr) {
            PapmUtils.logInfoWithThrowable("Papm.ApplicationExitInfo", "ApplicationExitInfo error.", tr);
        }
    }
}
