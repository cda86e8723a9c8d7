/*
 * Binds a fixed report id to whatever Reporter ReportMgr holds at call time. Each method logs the
 * call at info level, then fetches the current reporter and forwards the id with the given data.
 * Because the lookup happens on every call, reports made before ReportMgr.init reach the dummy
 * reporter, and later reports reach the real one.
 */
package meco.statistic.idkey;

import com.android.meco.base.utils.ObjectUtils;

import java.util.Map;

import meco.logger.MLog;
import meco.statistic.ReportMgr;

public class IDKeyReport {
    private static final String TAG = "Meco.IDKeyReport";
    private int id;
    public IDKeyReport(int id){
        this.id = id;
    }

    public void report(int value){
        MLog.i(TAG, "report: id %d, value %d", id, value);
        ReportMgr.getInstance().getReporter().report(id, value);
    }

    public void reportDaily(int value){
        MLog.i(TAG, "reportDaily: id %d, value %d", id, value);
        ReportMgr.getInstance().getReporter().reportDaily(id, value);
    }

    public void reportKv(Map<String, String> stringTags, Map<String, Long> longData) {
        MLog.i(TAG, "reportKV: id %d, tags %s, long %s", id, ObjectUtils.toString(stringTags), ObjectUtils.toString(longData));
        // reportKv has no string-data parameter, so the string-data slot is always passed as null.
        ReportMgr.getInstance().getReporter().reportKV(id, stringTags, null, longData);
    }

    public void reportPMM(Map<String, String> stringTags, Map<String, String> stringData, Map<String, Long> longData) {
        MLog.i(TAG, "reportKV: id %d, tags %s, stings %s, long %s", id, ObjectUtils.toString(stringTags),
                ObjectUtils.toString(stringData), ObjectUtils.toString(longData));
        ReportMgr.getInstance().getReporter().reportPMM(id, stringTags, stringData, longData);
    }
}
