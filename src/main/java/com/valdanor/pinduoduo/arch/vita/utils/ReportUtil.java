/*
 * Sends Vita events to the reporter held by VitaContext. report does nothing when no reporter is
 * set, while the other reporting methods call the reporter directly. reportMd5Checker builds its
 * tags with Maps and goes through report, and reportManualRequestData hands its work to a
 * background executor instead of reporting on the caller's thread.
 */
package com.valdanor.pinduoduo.arch.vita.utils;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.VitaManager;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;
import com.valdanor.pinduoduo.vita.report.task.SubComponentUpdateTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @Description 执行结果上报类
 */
public class ReportUtil {

    private static final String TAG = "Vita.ReportUtil";

    /**
     * 需要上报执行结果
     * @param event 事件名称
     * @param stringTags tags
     * @param extraTags 额外的字符串数据
     * @param floatValues 额外的浮点数据
     * @param longValues 额外的整型数据
     */
    public static void report(String event, Map<String, String> stringTags, Map<String, String> extraTags, Map<String, Float> floatValues, Map<String, Long> longValues) {
        VitaManager.IVitaReporter reporter = VitaContext.getVitaReporter();
        if(reporter == null) {
            return;
        }
        reporter.onReport(event, stringTags, extraTags, floatValues, longValues);
    }

    /**
     * 上报后台自更新的组件
     */
    public static void reportBackgroundUpdateComp(Set<String> backgroundUpdateComp) {
        // A null or empty set only logs a warning.
        if(backgroundUpdateComp == null || backgroundUpdateComp.isEmpty()) {
            Logger.w(TAG, "reportBackgroundUpdateComp compIds is empty");
            return;
        }
        VitaManager.IVitaReporter reporter = VitaContext.getVitaReporter();
        // Sends one componentBackgroundUpdate event per entry, tagged with the id returned by
        // CompIdUtils.getCompId.
        for(String comp : backgroundUpdateComp) {
            Map<String, String> tags = new HashMap<>();
            tags.put("compId", CompIdUtils.getCompId(comp));
            reporter.onReport("componentBackgroundUpdate", tags, null, null, null);
        }
    }

    /**
     * 上报灰度白名单中降级组件数据
     */
    public static void reportWhiteListDowngradeDatas(Map<String, String> stringTags, Map<String, String> floatValues) {
        // The map named floatValues fills the extraTags position of onReport, and the float and
        // long slots stay null.
        VitaContext.getVitaReporter().onReport("component_downgrade_white_list", stringTags, floatValues, null, null);
    }

    /**
     * 上报组件更新备份组件解压状态数据
     */
    public static void reportBackupDatas(Map<String, String> stringTags, Map<String, String> floatValues) {
        VitaContext.getVitaReporter().onReport("backup_component_decompress", stringTags, floatValues, null, null);
    }

    /**
     * 在后台线程上报手动请求的组件数据
     */
    public static void reportManualRequestData(@NonNull List<String> compIds) {
        // Runs a SubComponentUpdateTask for the given ids on the reserved BS executor, so the
        // caller returns before the report is made.
        ThreadPoolDelegate.Holder.INSTANCE
                .executor
                .executeReserved(
                        ThreadBiz.BS,
                        "ReportUtil#reportManualRequestData",
                        new SubComponentUpdateTask(
                                compIds
                        )
                );
    }

    public static void reportMd5Checker(String action, String compId, boolean result) {
        // Tags the event with eventType, compId and result ("true" or "false"). Maps drops a tag
        // whose value is null, and drops eventType when action is empty, so such events go out
        // with fewer tags.
        ReportUtil.report("md5checker", Maps.create("eventType", action)
                .put("compId", CompIdUtils.getCompId(compId))
                .put("result", Boolean.toString(result))
                .map(), null, null, null);
    }
}
