/*
 * Records one (timestamp, length) sample into a SpeedMonitor when run, and trims the monitor's
 * records once more than a second has passed since the last trim.
 */
package app.iris.util;

import android.util.Pair;

import download.core.IrisLog;

public class SpeedRecordTask implements Runnable {
    public final long timestamp;
    public final SpeedMonitor monitor;
    public final long length;
    public SpeedRecordTask(SpeedMonitor speedMonitor, long timestamp, long length) {
        this.monitor = speedMonitor;
        this.timestamp = timestamp;
        this.length = length;
    }

    @Override
    public void run() {
        int size;
        synchronized (this.monitor.lock) {
            // An empty list restarts the trim clock at this sample.
            if (this.monitor.records.isEmpty()) {
                this.monitor.lastClearTime = this.timestamp;
            }
            this.monitor.records.add(new Pair<>(this.timestamp, this.length));
            long j = this.timestamp;
            SpeedMonitor speedMonitor = this.monitor;
            // Example: a last trim at 1000 and a sample at 2100 give 1100 > 1000, so the clock
            // moves to 2100 and clearOldRecords runs, still inside the lock it relies on.
            if (j - speedMonitor.lastClearTime > 1000) {
                speedMonitor.lastClearTime = j;
                SpeedMonitor.clearOldRecords(speedMonitor);
            }
            size = this.monitor.records.size();
        }
        IrisLog.debug("Iris.SpeedMonitor", "data length:" + size);
    }
}
