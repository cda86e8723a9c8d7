/*
 * Builds and sends one timing report for a TimerReporter. When the owner's reportMachineInfo is
 * on, it adds the memory in use and, if a listener status is available, a cpu_usage field. It then
 * stamps the owner's next sequence number and, under a flag, the controller count, logs the maps
 * and hands them to the timing tracker. It writes into the values map it was given, so the caller
 * should not reuse that map while the task may still run.
 */
package player.report;

import android.os.Debug;
import android.util.Log;

import com.media.tronplayer.util.InnerPlayerGreyUtil;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import app.shell.AppService;
import app.shell.AppShell;
import app.shell.ListenerService;
import app.shell.ListenerShell;
import app.shell.TrackerShell;

import java.util.HashMap;

public class TimerReportTask implements Runnable {
    public final HashMap tags;
    public final HashMap values;
    public final TimerReporter owner;

    public TimerReportTask(TimerReporter owner, HashMap values, HashMap tags) {
        this.owner = owner;
        this.values = values;
        this.tags = tags;
    }

    @Override
    public void run() {
        TimerReporter owner = this.owner;
        HashMap values = this.values;
        HashMap tags = this.tags;
        if (owner.reportMachineInfo) {
            // Memory stays 0 when there is no service, no memory info, a negative PSS or an
            // exception.
            double mem = 0; //MB
            try {
                AppShell appShell = AppShell.getInstance();
                appShell.ensureService();
                AppService appService = appShell.service;
                Debug.MemoryInfo info;
                if (appService != null) {
                    info = appService.getMemoryInfo();
                } else {
                    // With no service the missing implementation is reported and no memory figure
                    // is read.
                    appShell.reportMissingImpl();
                    info = null;
                }
                if (info != null) {
                    int pss = info.getTotalPss();
                    if (pss >= 0) {
                        // getTotalPss is in kilobytes, so dividing by 1024 gives MB; for example
                        // 204800 becomes 200.0.
                        mem = pss / 1024.0;
                    }
                }
            } catch (Exception e) {
                PlayerLogger.w("PlayerTimerReporter", owner.tag, Log.getStackTraceString(e));
            }
            values.put("memory", (float) mem);

            ListenerShell listenerShell = ListenerShell.getInstance();
            listenerShell.ensureService();
            ListenerService listenerService = listenerShell.service;
            if (listenerService != null) {
                listenerService.getSnapshot();
            }

            ListenerShell statusShell = ListenerShell.getInstance();
            statusShell.ensureService();
            ListenerService statusService = statusShell.service;
            ListenerService.ServiceStatus status = statusService != null ? statusService.getStatus() : null;
            if (status != null) {
                // cpu usage is reported as 0
                float cpuUsage = 0;
                values.put("cpu_usage", cpuUsage);
            }
        }

        // The counter lives on the owner, so numbering continues across every task of the same
        // reporter.
        values.put("sequence_id", (float) ++owner.sequenceId);
        if (InnerPlayerGreyUtil.ENABL_PLAYCONTROLLERMANAGER_REPORT_DATA) {
            // instanceCount is static, so this is one count shared by all TimerReporters.
            values.put("playcontroller_count", (float) TimerReporter.instanceCount.get());
        }


        PlayerLogger.i("PlayerTimerReporter", owner.tag, "report timing map is " + tags + "\n" + values);
        TrackerShell.getInstance().trackTiming(10337, tags, values);
    }
}
