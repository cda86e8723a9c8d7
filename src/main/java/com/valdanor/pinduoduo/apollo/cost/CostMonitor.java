/*
 * Records how long SDK initialization and the first configuration read took, packing each
 * measurement into a ConfigMaps with tag, extra and time maps and appending it to the static
 * reportList. CostReportTask later sends and clears that shared list, so records from every
 * instance wait there until a report task runs. reportSdkInit queues at most one record per
 * instance and needs sdkInitCost set to a positive value first. reportReadConfig queues one record
 * for each call with a non-negative cost and logs its inputs either way.
 */
package com.valdanor.pinduoduo.apollo.cost;

import android.text.TextUtils;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;
import com.valdanor.pinduoduo.apollo.task.ProcessUtils;
import com.valdanor.pinduoduo.config.model.ConfigMaps;

import java.security.Key;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Apollo 耗时统计上报类
 * 实现读取首个配置耗时统计及上报
 * 实现sdk初始化耗时统计及上报
 */
public class CostMonitor {

    static {
        // reading the key makes sure ConfigUtils is initialized first
        Key key = ConfigUtils.aesKey;
    }

    /**
     * Copies ProcessUtils.isMainProcess once, when the class loads.
     */
    public static final boolean enabled = ProcessUtils.isMainProcess;
    /**
     * Static queue shared by all instances; CostReportTask.run iterates it and clears it
     * afterwards.
     */
    public static List<ConfigMaps> reportList = new ArrayList<>();

    public volatile static CostMonitor instance = null;

    public Boolean initialized = null;

    public final AtomicInteger sequence = new AtomicInteger(1);

    /**
     * Reads whose cost has been recorded so far.
     */
    public final AtomicInteger reportCount;

    /**
     * A value of -1 means no cost has been recorded yet; reportSdkInit queues a record only when
     * this is above zero.
     */
    public static long sdkInitCost = -1;
    public final AtomicBoolean reported = new AtomicBoolean(false);

    public CostMonitor() {
        reportCount = new AtomicInteger(0);
    }

    /**
     * Queues the sdk init cost for reporting, only once and only if a cost was recorded.
     */
    public void reportSdkInit() {

        if (reported.get()) {
            return;
        }
        // The flag is set before the cost check, so a call made while sdkInitCost is still 0 or -1
        // uses up this instance's one chance and queues nothing.
        reported.set(true);

        HashMap<String, Long> timeMap = new HashMap<>(1);
        HashMap<String, String> extraMap = new HashMap<>(4);

        // For example, a cost of 120 queues cost_sdk_init=120, while 0 or -1 returns without
        // adding a record.
        if (sdkInitCost > 0) {
            timeMap.put("cost_sdk_init", sdkInitCost);
            extraMap.put("type_cost", "sdk_init");
            extraMap.put("performance_improvement_version", "1");
        } else {
            return;
        }

        // 业务线 标签
        HashMap<String, String> tagMap = new HashMap<>();
        RemoteConfig remoteConfig = RemoteConfig.instance;
        tagMap.put("is_process_start_by_user", "false");
        ConfigMaps recordData = new ConfigMaps();
        recordData.defaultValues = tagMap;
        recordData.overrideValues = extraMap;
        recordData.timestamps = timeMap;
        reportList.add(recordData);
    }


    /**
     * 上报首次读取配置耗时
     *
     * @param readFirstConfigCost read first config cost
     * @param threadCpuCostTime   thread cpu cost time
     * @param firstConfigKey      first config key
     * @param firstConfigNum      first config num
     */
    public void reportReadConfig(long readFirstConfigCost, long threadCpuCostTime, String firstConfigKey, int firstConfigNum) {
        HashMap<String, Long> timeMap = new HashMap<>(1);
        HashMap<String, String> extraMap = new HashMap<>(7);

        // Zero is accepted here, unlike the sdk init cost, so a read measured at 0 ms is still
        // queued.
        if (readFirstConfigCost >= 0) {
            timeMap.put("cost_read_first_config", readFirstConfigCost);
            timeMap.put("threadCpuCostTime", threadCpuCostTime);
            // The key is left out of the extras when it is null or empty.
            if (!TextUtils.isEmpty(firstConfigKey)) {
                extraMap.put("first_config_key", firstConfigKey);
            }
            extraMap.put("type_cost",
                    "read_first_config");
            // The number goes into the extras even when negative, while the count tag below is
            // only added for 0 or more; for example, -1 appears in the extras only.
            extraMap.put("first_config_num", String.valueOf(firstConfigNum));
            extraMap.put("performance_improvement_version", "1");

            // 业务线 标签
            HashMap<String, String> tagMap = new HashMap<>();

            if (firstConfigNum >= 0) {
                tagMap.put("count", String.valueOf(firstConfigNum));
            }

            RemoteConfig remoteConfig = RemoteConfig.instance;
            tagMap.put("is_process_start_by_user", "false");
            ConfigMaps recordData = new ConfigMaps();
            recordData.defaultValues = tagMap;
            recordData.overrideValues = extraMap;
            recordData.timestamps = timeMap;
            reportList.add(recordData);
        }

        int initType = -1;
        // Logs whether or not a record was queued above.
        Logger.d("Apollo.CoreCostMonitor",
                "reportReadConfig. initType: %s; sdkInitCost: %sms; readFirstConfigCost: %sms; firstConfigNum: %s, " +
                        "firstConfigKey: %s, threadCpuCost: %d. ",
                initType, sdkInitCost, readFirstConfigCost, firstConfigNum, firstConfigKey, threadCpuCostTime);
    }

}
