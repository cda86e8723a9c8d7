/*
 * Keeps timing traces keyed by name in a lazily created shared instance. Each dot call adds a step
 * to the trace and logs the running detail, and end discards it.
 */
package com.tencent.mars.xlog;

import java.util.HashMap;

public class PTrace {
    public HashMap<String, Record> recordHashMap = new HashMap<>();

    public static PTrace pTrace;

    public static PTrace getInstance() {
        if (pTrace == null) {
            pTrace = new PTrace();
        }
        return pTrace;
    }

    public void dot(String TAG, String key, String message) {
        Record record;
        if (!recordHashMap.containsKey(key)) {
            record = new Record();
            record.startTime = System.currentTimeMillis();
            record.lastTime = System.currentTimeMillis();
            record.detail = key + "---" + message + ";";
            recordHashMap.put(key, record);
        } else {
            record = recordHashMap.get(key);
            long now = System.currentTimeMillis();
            // Example: a first dot at t=1000 with message "a" gives "k---a;". A dot at 1250 with
            // "b" appends "b:250;total=250;", and one at 1400 with "c" appends "c:150;total=400;".
            long dur = now - record.lastTime;
            record.lastTime = now;
            record.detail = record.detail + message + ":" + dur + ";total=" + (now - record.startTime) + ";";
        }

        PLog.i(TAG, "ptrace: %s", record.detail);
    }

    public void end(String key, boolean success) {
        if (!recordHashMap.containsKey(key)) {
            return;
        }
        // Removing the record means the next dot for this key starts a fresh trace with a new
        // start time.
        Record record = recordHashMap.remove(key);

    }

    public class Record {
        public long startTime;
        public long lastTime;
        public String detail = "";
    }
}
