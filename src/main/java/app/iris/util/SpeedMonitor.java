/*
 * Keeps (uptime millis, length) pairs in time order under lock, plus the time of the last trim;
 * SpeedRecordTask appends to it and trims it.
 */
package app.iris.util;

import android.os.SystemClock;
import android.util.Pair;

import download.core.IrisLog;

import java.util.ArrayList;
import java.util.List;

public class SpeedMonitor {
    public final List<Pair<Long, Long>> records;
    public final Object lock;
    public long lastClearTime;
    public static volatile SpeedMonitor instance;

    public SpeedMonitor() {
        this.records = new ArrayList<>();
        this.lock = new Object();
        this.lastClearTime = 0;
    }

    // Drops the leading records that are older than one second.
    public static void clearOldRecords(SpeedMonitor monitor) {
        IrisLog.debug("Iris.SpeedMonitor", "clear data");
        long j = SystemClock.uptimeMillis();
        ArrayList arrayList = new ArrayList();
        for (Pair<Long, Long> pair : monitor.records) {
            // Age is measured from the current uptime, and the scan stops at the first recent
            // record, relying on ascending timestamps. Example: at uptime 5000, records at 3500,
            // 3900 and 4200 lose the first two.
            if (j - pair.first <= 1000) {
                break;
            }
            arrayList.add(pair);
        }
        monitor.records.removeAll(arrayList);
        int size = arrayList.size();
        IrisLog.debug("Iris.SpeedMonitor", "clear data end, remove " + size + " data");
    }
}
