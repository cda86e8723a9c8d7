/*
 * Reads feature switches from the config center's experiment values, each parsed as a boolean that
 * defaults to false. The two recorder switches are read once and then cached in static fields for
 * the rest of the process, while the other two switches are read again on every call.
 */
package com.valdanor.pinduoduo.arch.vita.utils;

import com.valdanor.pinduoduo.arch.vita.context.VitaContext;

public class VitaAB {
    /**
     * Null until the first enableVitaAccessRecorder call; after that it holds the first value
     * read, even if the config changes later.
     */
    private static Boolean ENABLE_VITA_ACCESS;
    private static Boolean ENABLE_VITA_VERSION;

    /**
     * 是否清理目录
     *
     * @return boolean
     */
    public static boolean enableVitaClean() {
        // Cleaning is on only when both recorder switches and its own switch are true; its own
        // switch is read only if both recorders are on.
        return enableVitaAccessRecorder()
                && enableVitaVersionRecorder()
                && Boolean.parseBoolean(VitaContext.getConfigCenter().getExpValue("ab_vita_auto_clean_6660", "false"));
    }

    public static boolean enableVitaAccessRecorder() {
        if (ENABLE_VITA_ACCESS == null) {
            ENABLE_VITA_ACCESS = Boolean.parseBoolean(VitaContext.getConfigCenter().getExpValue("ab_vita_access_recorder_6490", "false"));
        }
        return ENABLE_VITA_ACCESS;
    }

    public static boolean enableVitaVersionRecorder() {
        if (ENABLE_VITA_VERSION == null) {
            ENABLE_VITA_VERSION = Boolean.parseBoolean(VitaContext.getConfigCenter().getExpValue("ab_vita_version_recorder_6490", "false"));
        }
        return ENABLE_VITA_VERSION;
    }

    public static boolean patrolReportMetaInfo() {
        return Boolean.parseBoolean(VitaContext.getConfigCenter().getExpValue("ab_vita_patrol_report_meta_info_6770", "false"));
    }
}
