/*
 * Turns lock measurements into reports: track sends the lock file's name, operation name, business
 * tag and elapsed milliseconds under event 91163 and logs them at info level, while trackTimeout
 * sends the same identifiers plus a captured stack trace under event 91164 and logs an error.
 */
package com.valdanor.pinduoduo.arch.vita.fs.lock;

import android.util.Log;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;

import java.io.File;
import java.util.HashMap;

/**
 * VLock监控
 */
public class VLockMonitor {
    private static final String TAG = "Vita.VLockMonitor";

    public static void track(File lockFile, String lockType, String biz, long lockCostMs) {
        //property
        HashMap<String, String> properties = new HashMap<>();
        // Only the file name, not its full path, goes into the report.
        properties.put("lockFile", lockFile.getName());
        properties.put("lockType", lockType);
        HashMap<String, String> bizMap = new HashMap<>();
        bizMap.put("biz", biz);
        //fields
        HashMap<String, Float> fields = new HashMap<>();
        // The reporter takes float fields, so the cost is widened from long; very large values
        // would lose precision.
        fields.put("lockCostMs", (float) lockCostMs);
        //report
        VitaContext.getVitaReporter().onReport(91163, properties, bizMap, fields, null);
        Logger.i(TAG,"trackLock, lockFile: %s, lockType: %s, biz: %s lockCostMs: %s", lockFile.getName(), lockType, biz, lockCostMs);
    }

    public static void trackTimeout(File lockFile, String lockType, String biz, Throwable e) {
        //property
        HashMap<String, String> properties = new HashMap<>();
        properties.put("lockFile", lockFile.getName());
        properties.put("lockType", lockType);
        //throwable
        HashMap<String, String> bizMap = new HashMap<>();
        // This is the stack of the Throwable created by the waiting VLock call, so it points at
        // where the lock was requested.
        bizMap.put("throwable", Log.getStackTraceString(e));
        bizMap.put("biz", biz);
        //report
        VitaContext.getVitaReporter().onReport(91164, properties, bizMap, null, null);
        Logger.e(TAG,String.format("trackLockTimeout, lockFile: %s, lockType: %s, biz: %s", lockFile.getName(), lockType, biz), e);
    }
}
