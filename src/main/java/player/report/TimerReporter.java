/*
 * Holds a reporter's settings for timing reports: a log tag, whether machine info is collected,
 * and the report interval read from experiment config. The instanceCount field is static and
 * shared by every instance, and 30000 is passed both as the config default and to the parse.
 */
package player.report;

import com.media.tronplayer.util.InnerPlayerGreyUtil;

import app.shell.ExpConfigShell;
import app.shell.NumberShell;

import java.util.concurrent.atomic.AtomicInteger;

public class TimerReporter extends ReporterBase {
    public String tag = "";
    public boolean reportMachineInfo;
    public float reportedValue;
    public int reportInterval;
    public static AtomicInteger instanceCount = new AtomicInteger(0);

    public TimerReporter() {
        tag = hashCode() + "";
        reportMachineInfo = InnerPlayerGreyUtil.isABWithMemCache("ab_is_report_machine_info", true);
        reportInterval = NumberShell.getInstance().parseInt(ExpConfigShell.getInstance().getExpString("player_base.timing_report_interval", "30000"), 30000);
    }
}
