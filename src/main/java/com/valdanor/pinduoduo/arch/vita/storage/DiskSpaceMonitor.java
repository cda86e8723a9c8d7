/*
 * Measures how much disk space locally installed components take and sends the figures as metrics
 * through the Vita reporter, dividing raw sizes by 1024 before reporting. onVitaCreate acts only
 * in the main process, and only when more than 24 hours have passed since the time stored under
 * KEY_LAST_REPORT_TIME. In that case it schedules a task 10 seconds later that runs
 * reportCompDirSpaceData, then reportMcmGroupSize, and then stores the current time.
 * reportCompDirSpaceData reports sizes for name prefixes listed in the "component.prefix_match"
 * configuration, an overall total with a per-directory breakdown, and a subtotal for manually
 * upgraded components. reportMcmGroupSize reports each component's size and a size and count for
 * each mcm group.
 */
package com.valdanor.pinduoduo.arch.vita.storage;

import android.util.Pair;

import androidx.annotation.WorkerThread;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.VitaManager;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;
import com.valdanor.pinduoduo.arch.vita.utils.CompIdUtils;
import com.valdanor.pinduoduo.arch.vita.utils.ProcessUtils;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DiskSpaceMonitor {

    private static final String TAG = "Vita.DiskSpaceMonitor";
    private static final String KEY_LAST_REPORT_TIME = "disk_space_monitor_last_report_time";

    /**
     * Passed as an out-parameter to calculateCompTakeUpSpace in reportCompDirSpaceData.
     * reportCompSizeTotal then reads its fields and converts each one to two-decimal KB.
     */
    public static class CompSizeInfos {
        public long total = 0;
        public long incDirSize = 0;
        public long emptyDirSize = 0;
    }

    /**
     * Converts through BigDecimal and rounds half-up to two decimal places, so 3.14159f becomes
     * 3.14 and 2.999f becomes 3.0.
     */
    public static float formatFloat(float value){
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Sends one "compid_size" event per component. The size is divided by 1024 with no rounding,
     * so 3072 is reported as 3.0.
     */
    private void reportCompSize(VitaManager.IVitaReporter reporter, String uniqueName, String group, long size) {
        HashMap<String, String> dimensions = new HashMap<>();
        HashMap<String, Float> values = new HashMap<>();

        long kbSize = 1024;
        dimensions.put("compId", CompIdUtils.getCompId(uniqueName));
        dimensions.put("mcmGroup", group);
        values.put("diskSize", (1.0f * size) / kbSize);
        reporter.onReport("compid_size", dimensions, null, values, null);
    }

    /**
     * Here size is the number of local components, sent as "amount", and not a byte count. The
     * three sizes are rounded to two decimals, unlike the other reports in this class.
     */
    private void reportCompSizeTotal(VitaManager.IVitaReporter reporter, CompSizeInfos info, long size) {
        HashMap<String, String> dimensions = new HashMap<>();
        HashMap<String, Float> values = new HashMap<>();
        HashMap<String, Long> longValues = new HashMap<>();
        long kbSize = 1024;
        dimensions.put("type", "comp_disk_size_v2");
        dimensions.put("dirName", "total");
        values.put("incDirSize", formatFloat(info.incDirSize / (kbSize * 1.0f)));
        values.put("emptyDirSize", formatFloat(info.emptyDirSize / (kbSize * 1.0f)));
        values.put("size", formatFloat(info.total / (kbSize * 1.0f)));
        longValues.put("amount", size);
        reporter.onReport("component_disk_size", dimensions, null, values, longValues);
        Logger.i(TAG, "all component info: count=%d, size=%d, incDirSize=%d, emptyDieSize=%d", size, info.total, info.incDirSize, info.emptyDirSize);
    }

    /**
     * Sends one "mcm_group_size" event per group, giving the summed size in KB and the component
     * count. A group name that CommandCommands.isEmpty treats as empty is reported as "unknown".
     */
    private void reportMcmGroup(VitaManager.IVitaReporter reporter, Map<String, Pair<Long, Long>> info) {
        if (info.isEmpty()) return;

        HashMap<String, String> dimensions;
        HashMap<String, Float> values;
        HashMap<String, Long> longValues;
        long kbSize = 1024;

        for (Map.Entry<String, Pair<Long, Long>> entry: info.entrySet()) {
            dimensions = new HashMap<>();
            values = new HashMap<>();
            longValues = new HashMap<>();

            dimensions.put("mcmGroup", CommandCommands.isEmpty(entry.getKey()) ? "unknown" : entry.getKey());
            values.put("diskSize", (1.0f*entry.getValue().first) / kbSize);
            longValues.put("compCount", entry.getValue().second);
            reporter.onReport("mcm_group_size", dimensions, null, values, longValues);
        }
    }

    /**
     * Each component is reported on its own as the loop visits it. The per-group totals are sent
     * only after every component has been visited.
     */
    private void reportMcmGroupSize() {
        Logger.i(TAG, "reportMcmGroupSize");
        VitaManager.IVitaReporter reporter = VitaContext.getVitaReporter();
        List<LocalComponentInfo> compInfos = VitaContext.getVitaManager().getAllLocalCompInfo();
        if (compInfos == null)
            return;

        // <group, <size, comp count>>
        Map<String, Pair<Long, Long>> mcmGroupInfo = new HashMap<>();

        for (LocalComponentInfo compInfo: compInfos) {
            // A negative result from getComponentDiskSize is counted as 0, so it cannot lower a
            // group total.
            long dirSize = Math.max(0, VitaContext.getVitaFileManager().getComponentDiskSize(compInfo.uniqueName, VitaContext.getVitaFileManager().getComponentFolder(compInfo.uniqueName)));
            // Pair is immutable, so a new pair replaces the old one. For example, a group holding
            // (100, 1) that meets a 50-size component becomes (150, 2).
            if (mcmGroupInfo.containsKey(compInfo.mcmGroupEnName)) {
                mcmGroupInfo.put(compInfo.mcmGroupEnName, new Pair<>(mcmGroupInfo.get(compInfo.mcmGroupEnName).first + dirSize, mcmGroupInfo.get(compInfo.mcmGroupEnName).second + 1));
            } else {
                mcmGroupInfo.put(compInfo.mcmGroupEnName, new Pair<>(dirSize, 1L));
            }

            reportCompSize(reporter, compInfo.uniqueName, compInfo.mcmGroupEnName, dirSize);
        }

        reportMcmGroup(reporter, mcmGroupInfo);
    }

    /**
     * prefixValue picks the variant. "prefixMatchSum" sends subCountOrSize as the "amount" long
     * value. Any other type sends compVersion as a string value instead and ignores subCountOrSize
     * apart from the log.
     */
    private void reportPrefixComp(VitaManager.IVitaReporter reporter, String compName, String compVersion, String prefixValue, long dirSize, long subCountOrSize, boolean isUse) {
        HashMap<String, String> dimensions;
        HashMap<String, String> longStringValue;
        HashMap<String, Float> values = new HashMap<>();
        HashMap<String, Long> longValues = new HashMap<>();
        long toKb = 1024;

        dimensions = new HashMap<>();
        longStringValue = new HashMap<>();
        dimensions.put("type", prefixValue);
        dimensions.put("componentName", CompIdUtils.getCompId(compName));
        dimensions.put("isUsedFileSeparatePatch", String.valueOf(isUse));

        if (CommandCommands.isEqual(prefixValue, "prefixMatchSum")) {
            longValues.put("amount", subCountOrSize);
        } else {
            longStringValue.put("version", compVersion);
        }

        values.put("size", dirSize/(toKb*1.0f));
        Logger.i(TAG, "sub component info: count=%d size=%d", subCountOrSize, dirSize);

        reporter.onReport("component_disk_size", dimensions, longStringValue, values, longValues);
    }

    /**
     * The stored time defaults to 0, so the check passes on the first run.
     */
    public void onVitaCreate() {
        if (ProcessUtils.isMainProcess() && System.currentTimeMillis() - VitaContext.getVitaFileManager().getMmkv().getLong(KEY_LAST_REPORT_TIME, 0) > 24 * 60 * 60 * 1000) {
            ThreadPoolDelegate.InstanceHolder.INSTANCE.scheduleTask(ThreadBiz.BS, "DiskSpaceMonitor#reportDiskSpace", () -> {
                reportCompDirSpaceData();
                reportMcmGroupSize();
                // The time is written only after both reports return. If either one throws, the
                // time stays unchanged and the next onVitaCreate schedules the task again.
                VitaContext.getVitaFileManager().getMmkv().putLong(KEY_LAST_REPORT_TIME, System.currentTimeMillis()).commit();
            }, 1000 * 10);
        }
    }

    /**
     * Reports run in order: prefix matches from configuration, the overall total, each directory,
     * and the manual-upgrade subtotal. The size guard and an empty manual set can each stop the
     * method early.
     */
    @WorkerThread
    public void reportCompDirSpaceData() {
        Logger.i(TAG, "reportCompDirSpaceData");
        VitaManager.IVitaReporter reporter = VitaContext.getVitaReporter();
        long toKb = 1024;
        List<LocalComponentInfo> compInfos = VitaContext.getVitaManager().getAllLocalCompInfo();

        // {"prefixComps":["divisionLandingTab"]}
        String jsonStr = VitaContext.getConfigCenter().getConfiguration("component.prefix_match", "");
        if (!CommandCommands.isEmpty(jsonStr)) {
            try {
                JsonObject jsonObject = new JsonParser().parse(jsonStr).getAsJsonObject();
                // A parse failure, a non-object root or an array element that getAsString cannot
                // convert throws an exception. The catch below absorbs it and abandons the
                // remaining prefixes, but the total and directory reports still run.
                if (!jsonObject.isJsonNull() &&
                        jsonObject.get("prefixComps") != null &&
                        jsonObject.get("prefixComps").isJsonArray()) {

                    // 逐个上报
                    JsonArray array = jsonObject.get("prefixComps").getAsJsonArray();
                    Iterator<JsonElement> iterator = array.iterator();
                    while (iterator.hasNext()) {
                        String cTag = iterator.next().getAsString();
                        long compSize = 0;
                        boolean isUse = false;
                        // Collects the distinct matched names, plus the prefix itself when it is
                        // added below. Its final size becomes the sum's "amount".
                        Set<String> hasFilterId = new HashSet<>();

                        if (compInfos != null) {
                            for (LocalComponentInfo compInfo : compInfos) {
                                // Matching uses a plain prefix, so the prefix "tab" matches both
                                // "tab" and "tabX".
                                if (!compInfo.uniqueName.startsWith(cTag))
                                    continue;

                                // The sum's flag is true if any matching component used the
                                // separate-patch flag.
                                isUse |= compInfo.isUsedFileSeparatePatch;

                                long dirSize = Math.max(0, VitaContext.getVitaFileManager().getComponentDiskSize(compInfo.uniqueName, VitaContext.getVitaFileManager().getComponentFolder(compInfo.uniqueName)));
                                // 上报 item
                                reportPrefixComp(reporter, compInfo.uniqueName, compInfo.version, "prefixMatchItem", dirSize, 1, compInfo.isUsedFileSeparatePatch);

                                //记录id
                                hasFilterId.add(compInfo.uniqueName);
                                // 统计
                                compSize += dirSize;
                            }
                        }

                        // 上报没有下载的
                        if (!hasFilterId.contains(cTag)) {
                            // Runs when no installed component is named exactly after the prefix.
                            // It reports a zero-size placeholder item with version "0.0.0".
                            reportPrefixComp(reporter, cTag, "0.0.0", "prefixMatchItem", 0, 1, isUse);
                            // Adding the prefix makes the sum count the placeholder. For example,
                            // "tab" matching "tab.a" and "tab.b" gives a sum amount of 3.
                            hasFilterId.add(cTag);
                        }

                        // 上报 sum
                        reportPrefixComp(reporter, cTag, "0.0.0", "prefixMatchSum", compSize, hasFilterId.size(), isUse);
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, "json parse error", e);
            }
        }


        // The prefix reports above do not need a local list, so placeholders and zero sums are
        // still sent when this list is null.
        if (compInfos == null) {
            Logger.i(TAG, "local components is empty");
            return;
        }

        CompSizeInfos info = new CompSizeInfos();
        long dirSize;
        // 上报每个文件夹的大小
        HashMap<String, Float> filesInfo = VitaContext.getVitaFileManager().calculateCompTakeUpSpace(info);
        // Stops without sending any of the reports below when the raw total is above 10 * 1024 *
        // 1024 * 1024, meaning more than 10 * 1024 * 1024 after dividing by 1024. The subtotal is
        // skipped as well.
        if ((info.total/(toKb*1.0f)) > (10 * 1024 * 1024)) {
            Logger.w(TAG, "disk storage size may be error, don't report");
            return;
        }

        reportCompSizeTotal(reporter, info, compInfos.size());

        // Values from filesInfo are sent as they are, with no division by 1024 and no rounding
        // here.
        for (Map.Entry<String, Float> entry : filesInfo.entrySet()) {
            String dirName = entry.getKey();
            Float dirSizeFloat = entry.getValue();
            if (CommandCommands.isEmpty(dirName)) {
                Logger.w(TAG, "dir is empty");
                continue;
            }
            HashMap<String, String> dimensions = new HashMap<>();
            HashMap<String, Float> values = new HashMap<>();
            HashMap<String, Long> longValues = new HashMap<>();
            dimensions.put("type", "comp_disk_size_v2");
            dimensions.put("dirName", dirName);
            values.put("size", dirSizeFloat);
            reporter.onReport("component_disk_size", dimensions, null, values, longValues);
        }

        Logger.i(TAG, "report sub component info");
        // 统计 upgradeType 为 0 且占用空间大于 0 的组件数量和大小
        long count = 0;
        long size = 0;
        // Only components with UPGRADE_TYPE_MANUAL and a positive size are counted. A zero or
        // negative size is skipped rather than clamped as it is elsewhere.
        for (LocalComponentInfo info1: compInfos) {
            if (info1 == null) continue;
            if (info1.upgradeType == LocalComponentInfo.UPGRADE_TYPE_MANUAL) {
                dirSize = VitaContext.getVitaFileManager().getComponentDiskSize(info1.uniqueName, VitaContext.getVitaFileManager().getComponentFolder(info1.uniqueName));
                if (dirSize > 0) {
                    size += dirSize;
                    count++;
                }
            }
        }

        // When no manual component has a positive size, no "subTotal" event is sent.
        if (count == 0) {
            Logger.i(TAG, "manual comp(by property) size is 0");
            return;
        }

        HashMap<String, String> dimensions = new HashMap<>();
        HashMap<String, Float> values = new HashMap<>();
        HashMap<String, Long> longValues = new HashMap<>();
        dimensions.put("type", "comp_disk_size_v2");
        dimensions.put("dirName", "subTotal");
        longValues.put("amount", count);
        // Divided by 1024 without rounding, so 5120 becomes 5.0.
        values.put("size", (size*1.0f) / toKb);

        Logger.i(TAG, "sub component info: count=%d size=%d",count, size);

        reporter.onReport("component_disk_size", dimensions, null, values, longValues);
    }

}
