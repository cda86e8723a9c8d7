/*
 * Builds metric events about component updates, patching, first hits and cleanup, and hands them
 * to the reporter held by VitaContext, or to ReportUtil for cleanup events. Each method fills tag,
 * string, long and float maps, mostly through the Maps builder. Component ids pass through
 * CompIdUtils.getCompId, so ids on its ignore list are sent as hashes. Methods that use the
 * VitaContext reporter return without reporting when none is registered. The class also supplies
 * default sampling values and an experiment lookup behind a gate.
 */
package com.valdanor.pinduoduo.arch.vita.utils;

import android.app.PddActivityThread;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.ab.AbTest;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.IConfigCenter;
import com.valdanor.pinduoduo.arch.vita.VitaManager;
import com.valdanor.pinduoduo.arch.vita.constants.VitaConstants;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.inner.VitaDownload;
import com.valdanor.pinduoduo.arch.vita.model.CompDownloadInfo;
import com.valdanor.pinduoduo.basekit.commonutil.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApmTool {
    private static final String TAG = "Vita.ApmTool";

    /**
     * Returns a new map on each call, keyed by event name. Local-extra, lock-file and clean-dir
     * events get 100.0; every other listed event gets 50.0.
     */
    public static Map<String, Double> defaultSamples() {
        return Maps.create("vt_local_extra", 100.0)
                .put("vt_check_update", 50.0)
                .put("vt_download", 50.0)
                .put("vt_patch", 50.0)
                .put("vt_verify_sign", 50.0)
                .put("vt_lock_file", 100.0)
                .put("vt_clean_dir", 100.0)
                .put("vt_patch_process", 50.0)
                .put("vt_patch_retry", 50.0)
                .map();
    }

    /**
     * Returns the builder rather than a finished map, so callers can add event-specific fields
     * before calling map(). data_version is a fixed value. info.remoteInfo must not be null.
     */
    @NonNull
    private static Maps<String> getCommonMaps(@NonNull CompDownloadInfo info) {
        return Maps.create("resource_type", "component")
                .put("resource_id", CompIdUtils.getCompId(info.remoteInfo.uniqueName))
                .put("resource_version", info.remoteInfo.version)
                .put("data_version", "0.0.1");
    }

    /**
     * Sends one perceive_version event for each non-null entry. A null or empty list sends
     * nothing, and a missing reporter skips every entry.
     */
    public static void metricComponentUpdateEvent(List<CompDownloadInfo> compDownloadInfoList) {
        if (compDownloadInfoList == null || compDownloadInfoList.size() <= 0) return;
        for (CompDownloadInfo info : compDownloadInfoList) {
            if (info == null) continue;
            VitaManager.IVitaReporter reporter = getReporter();
            if (reporter == null) {
                continue;
            }
            reporter.onReport("component_update_status", null,
                    getCommonMaps(info)
                            .put("event", "perceive_version")
                            .map(),
                    null,
                    null);
        }
    }

    /**
     * Expects info.remoteInfo and info.downloadingMeta to be non-null, because both are
     * dereferenced after the null checks. The patch type is derived from the first element of
     * downloadingMeta.
     */
    public static void metricPatchProcess(VitaConstants.ReportPatchCode patchCode, CompDownloadInfo info) {
        if (patchCode == null || info == null) return;
        VitaManager.IVitaReporter reporter = getReporter();
        if (reporter == null) {
            return;
        }

        VitaDownload.PatchType patchType = VitaDownload.getPatchType(info, info.downloadingMeta.first);
        String compressType;
        // BR types map to "br" and Z7 types to "7z". Every other patch type, including the ZIP
        // diff and full types, falls through to "zip".
        if(VitaDownload.PatchType.BR_DIFF == patchType || VitaDownload.PatchType.BR_FULL == patchType) {
            compressType = "br";
        } else if(VitaDownload.PatchType.Z7_DIFF == patchType || VitaDownload.PatchType.Z7_FULL == patchType) {
            compressType = "7z";
        } else {
            compressType = "zip";
        }

        String processName = AppUtils.getProcessName(PddActivityThread.currentApplication().getApplicationContext());

        // isDiff is true for any of the three DIFF types. is_full below is true for any of the
        // three FULL types.
        Map<String, String> tags = Maps.create("eventType", patchCode.name)
                .put("componentId", CompIdUtils.getCompId(info.remoteInfo.uniqueName))
                .put("isDiff", String.valueOf(patchType == VitaDownload.PatchType.BR_DIFF || patchType == VitaDownload.PatchType.Z7_DIFF || patchType == VitaDownload.PatchType.ZIP_DIFF))
                .put("compressType", compressType)
                .put("verifySignResult", String.valueOf(info.verifySignResult))
                .put("isSupportZipDiff",String.valueOf(info.isSupportZipDiff))
                .put("isZipDiffPackage",String.valueOf(info.isZipDiffPackage))
                .put("processName",processName)
		        .put("isFileSeparatePatchCompId",String.valueOf(VitaContext.getFileSeparatePatchManager().isFileSeparatePatchCompId(info.remoteInfo.uniqueName)))
                .map();
        // zipDiffFiles is added to the tags only when it is non-empty, so a report without a zip
        // diff has no such tag.
        if (!TextUtils.isEmpty(info.zipDiffFiles)) {
            tags.put("zipDiffFiles", info.zipDiffFiles);
        }

        // Status, patch type id, security level and cipher version are bundled here, then sent as
        // one JSON string under "ext".
        Map<String, String> extMap = Maps.create("status", String.valueOf(patchCode.value))
                .put("patch_type", String.valueOf(patchType.id))
                .put("security_level", String.valueOf(info.remoteInfo.securityLevel))
                .put("security_version", String.valueOf(VitaContext.getVitaCipher().getSecurityVersion()))
                .map();

        // Argument order: event name, tags, string fields, downloadSize, then the per-stage
        // timings.
        reporter.onReport("component_update_status", tags,
                getCommonMaps(info)
                        .put("event", patchCode.name)
                        .put("old_version", info.localVersion)
                        .put("is_full", String.valueOf(patchType == VitaDownload.PatchType.BR_FULL || patchType == VitaDownload.PatchType.Z7_FULL || patchType == VitaDownload.PatchType.ZIP_FULL))
                        .put("is_degrade", String.valueOf(info.isDegrade))
                        .put("downloadUrl", info.downloadUrl)
                        .put("isFrag",String.valueOf(info.isFrag))
                        .put("ext", GsonUtils.toJson(extMap))
                        .map(),
                Maps.create("downloadSize",info.downloadSize).map(),
                Maps.create("downloadTime",info.downloadTime)
                        .put("decryptTime",info.decryptTime)
                        .put("decompressTime",info.decompressTime)
                        .put("verifySignSize", info.verifySignSize)
                        .put("verifySignTime", info.verifySignTime)
                        .put("patchTime",info.patchTime)
                        .put("patchUpgradeTime",info.patchUpgradeTime)
                        .map());
    }

    /**
     * patchCode must be non-null, since its name is read without a check. paramsJson is sent as a
     * string field under "errorMsg", and costTime is sent as a long value.
     */
    public static void metricFileSepaComponentUpdateEvent(VitaConstants.ReportPatchCode patchCode, String compId,
                                                  String patchResult, String paramsJson, long costTime) {
        VitaManager.IVitaReporter reporter = getReporter();
        if (reporter == null) {
            return;
        }
        Map<String, String> tags = Maps.create("eventType", patchCode.name)
                .put("componentId", CompIdUtils.getCompId(compId))
                .map();
        if (!TextUtils.isEmpty(patchResult)) {
            tags.put("updateResult", patchResult);
        }

        Map<String, Long> values = Maps.create("costTime", costTime).map();

        reporter.onReport("file_sep_patch", tags, Maps.create("errorMsg",paramsJson).map(), null, values);
    }

    /**
     * True only for ids that start with one of the two prefixes; a null or empty id gives false.
     */
    private static boolean isSo(String componentId) {
        if (TextUtils.isEmpty(componentId)) return false;
        return componentId.startsWith("com.valdanor.pinduoduo.v64") || componentId.startsWith("com.valdanor.pinduoduo.v7a");
    }

    /**
     * Returns defaultValue whenever the AbTest gate "ab_vita_clean_comp_5890" (default true) is
     * closed or no config center exists. Only when both checks pass is the config center's
     * experiment value used.
     */
    public static String getExpValue(@NonNull String key, @Nullable String defaultValue) {
        if(!AbTest.instance().isFlowControl("ab_vita_clean_comp_5890", true)) {
            return defaultValue;
        }
        IConfigCenter configCenter = VitaContext.getConfigCenter();
        if (configCenter == null) {
            return defaultValue;
        } else {
            return configCenter.getExpValue(key, defaultValue);
        }
    }

    @Nullable
    private static VitaManager.IVitaReporter getReporter() {
        return VitaContext.getVitaReporter();
    }

    /**
     * A null relativePath is sent as an empty string. deviceOptExpValue goes through getExpValue,
     * so it reads "0" whenever the gate is closed.
     */
    public static void metricCompFirstHit(String componentId, boolean hit, String relativePath, String version, long javaReadTime, boolean isFetching) {

        VitaManager.IVitaReporter reporter = getReporter();
        if (reporter == null) {
            return;
        }

        String processName = AppUtils.getProcessName(PddActivityThread.currentApplication().getApplicationContext());
        String deviceOptExpValue = getExpValue("ab_storage_low_system_device_opt", "0");

        reporter.onReport("firstHit",
                Maps.create("compId", CompIdUtils.getCompId(componentId))
                        .put("hit", String.valueOf(hit))
                        .put("isSo", String.valueOf(isSo(componentId)))
                        .put("isFetching", String.valueOf(isFetching))
                        .put("processName", processName)
                        .put("deviceOptExpValue",deviceOptExpValue)
                        .map(),
                Maps.create("relativePath", relativePath == null ? "" : relativePath)
                        .put("version", version)
                        .map(), null,
                Maps.create("firstLoadTime", javaReadTime)
                        .map());
    }

    /**
     * Goes through ReportUtil, so it reports even with no VitaContext reporter. The size is
     * divided by 1024f, so dirSize 2048 is sent as 2.0.
     */
    public static void metricCleanComp(String dirName, long dirSize, @NonNull String type) {
        Map<String, String> tags = new HashMap<>();
        Map<String, String> stringMaps = new HashMap<>();
        Map<String, Float> floatMaps = new HashMap<>();
        tags.put("type",type);
        stringMaps.put("dirName",dirName);
        floatMaps.put("size",dirSize/1024f);
        ReportUtil.report("deletableManualComponents",tags,stringMaps,floatMaps,null);
        Logger.i(TAG,"report delete component info, dirName=%s size=%d",dirName,dirSize);
    }

    /**
     * The size is divided by 1024f here too, so planSizeInMb 512 is sent as 0.5. The log line
     * prints the undivided value.
     */
    public static void metricCleanComp(String sourceUniqueName, long planSizeInMb, String version, @NonNull String planType) {
        Map<String, String> tags = new HashMap<>();
        Map<String, String> stringMaps = new HashMap<>();
        Map<String, Float> floatMaps = new HashMap<>();
        tags.put("compId", CompIdUtils.getCompId(sourceUniqueName));
        tags.put("type",planType);
        floatMaps.put("size",planSizeInMb/1024f);
        stringMaps.put("version",version);
        ReportUtil.report("deletableManualComponents",tags,stringMaps,floatMaps,null);
        Logger.i(TAG,"report delete component info, compKey=%s version=%s size=%d",sourceUniqueName,version,planSizeInMb);
    }
}
