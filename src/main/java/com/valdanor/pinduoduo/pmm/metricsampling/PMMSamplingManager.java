/*
 * Decides whether a metric is sampled, and with what weight, from a config parsed from the
 * "pmm.pmm-metric-sampling" JSON setting. Construction parses the current setting, registers a
 * listener that re-parses it on change, and reads the close-sampling flag. A model key picks one
 * model config. decideSampling then runs up to three stages: global, custom (only for "400") and
 * per item. Each stage compares a per-day hashed value from SamplingUtil with a rate out of 10000.
 * Items listed as cold-start-only are decided once, during the initial parse, and kept in
 * coldStartResults.
 */
package com.valdanor.pinduoduo.pmm.metricsampling;

import android.util.Pair;

import com.valdanor.core.ab.AbTest;
import com.valdanor.core.config.Configuration;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.report.PmmReporter;
import com.valdanor.pinduoduo.pmm.sampling.PMMModelConfig;
import com.valdanor.pinduoduo.pmm.sampling.PMMSamplingConfig;
import com.valdanor.pinduoduo.foundation.util.JsonUtils;

import app.util.StringHelper;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class PMMSamplingManager {
    public static PMMSamplingManager sInstance;
    public PMMSamplingConfig samplingConfig;
    public final Map<String, Pair<Boolean, Integer>> coldStartResults = new ConcurrentHashMap<>();
    /**
     * True when the reporter callback asks to close sampling or the "ab_pmm_ignore_sampling_5700"
     * flow-control flag is on; it is set once, in the constructor.
     */
    public boolean closeSampling;

    /**
     * Holder idiom: the shared instance is built on first access to SingletonHolder.instance, with
     * a null constructor argument.
     */
    public static class SingletonHolder {
        public static final PMMSamplingManager instance = new PMMSamplingManager(null);
    }

    public PMMSamplingManager(MetricConfigListener listener) {
        // Parsing runs before the listener is registered, and the "init" label makes this the only
        // parse that fills coldStartResults.
        parseSamplingConfig(Configuration.getInstance().getConfiguration("pmm.pmm-metric-sampling", ""), "init");
        Configuration.getInstance().registerListener("pmm.pmm-metric-sampling", new MetricConfigListener(this));
        closeSampling = PmmReporter.getInstance().getCallback().isCloseSampling() || AbTest.instance().isFlowControl("ab_pmm_ignore_sampling_5700", false);
        Logger.i("PddReport.PMMSamplingManager", "init, isCloseSampling: %b", closeSampling);
    }

    /**
     * 根据ModelKey选择对应的采样配置
     *
     * @param modelKey 模版枚举
     * @return 模版采样配置
     */
    public final PMMModelConfig getModelConfig(String modelKey) {
        if (samplingConfig == null) {
            return null;
        }

        PMMModelConfig modelConfig = null;

        // A null modelKey throws NullPointerException from the string switch; "300", "301" and
        // "302" share the static config, and unknown keys give null.
        switch (modelKey) {
            case "100":
                modelConfig = samplingConfig.getApiConfig();
                break;

            case "200":
                modelConfig = samplingConfig.getAppPageConfig();
                break;

            case "201":
                modelConfig = samplingConfig.getWebPageConfig();
                break;

            case "300":
            case "301":
            case "302":
                modelConfig = samplingConfig.getStaticConfig();
                break;

            case "400":
                modelConfig = samplingConfig.getDefinedConfig();
                break;
            case "CONN_ACCESS":
                modelConfig = samplingConfig.getConnAccessConfig();
                break;

            case "500":
                modelConfig = samplingConfig.getApiErrorConfig();
                break;

            case "501":
                modelConfig = samplingConfig.getResourceErrorConfig();
                break;

            case "502":
                modelConfig = samplingConfig.getCustomErrorConfig();
                break;

            case "600":
                modelConfig = samplingConfig.getFrontLogConfig();
                break;

            default:
                break;
        }

        return modelConfig;
    }

    /**
     * 采样决策
     *
     * @param modelKey            模版枚举
     * @param itemKey             采样模版配置数据的key（模版中某个api、某个页面、某个错误等）
     * @param customSamplingRate  自定义采样率，仅对 400 模版生效
     */
    public final Pair<Boolean, Integer> decideSampling(String modelKey, String itemKey, int customSamplingRate) {
        PMMModelConfig modelConfig = getModelConfig(modelKey);
        if (modelConfig == null) {
            // With no config for the model (or none parsed yet), the metric is kept with weight 1.
            return new Pair<>(true, 1);
        }

        boolean samplingResult;
        int samplingWeight = 1;
        int customSamplingWeight = 1;
        /*
         * 1、全局采样决策
         */
        if (!modelConfig.isIgnoreGlobalSampling(itemKey)) {
            int globalSamplingRate = modelConfig.getGlobalSamplingRate();
            if (globalSamplingRate == 0) {
                return new Pair<>(false, 0);
            }

            // Weight is the inverse of the rate out of 10000: a rate of 2000 gives round(10000 /
            // 2000) = 5, and a drawn value of 1500 passes because 1500 < 2000. A rate of 0 has
            // already returned, so this never divides by zero.
            samplingWeight *= Math.round(10000.0f / globalSamplingRate);
            // The "global" salt key keeps this draw apart from the item draw, while the pid and
            // day salts make it repeat for the same id within a day.
            int randomValue = SamplingUtil.getTenThousandRandomValue("global", "pid", "$DAY");
            samplingResult = randomValue < globalSamplingRate;
            if (!samplingResult) {
                return new Pair<>(false, samplingWeight);
            }
        }

        /*
         * 2、自定义采样决策（只针对 400 模版）
         * customSamplingRate 在 [0,10000] 内时生效
         */
        if ("400".equals(modelKey) && customSamplingRate >= 0 && customSamplingRate <= 10000) {
            if (customSamplingRate == 0) {
                return new Pair<>(false, 0);
            }

            int randomValue = SamplingUtil.getTenThousandRandomValue("custom", "pid", "$DAY");
            samplingResult = randomValue < customSamplingRate;
            if (!samplingResult) {
                return new Pair<>(false, 0);
            }

            customSamplingWeight = Math.round(10000.0f / customSamplingRate);
        }

        /*
         * 3、专用采样决策
         */
        int samplingRate = modelConfig.getSamplingRate(itemKey);
        if (samplingRate == 0) {
            return new Pair<>(false, samplingWeight);
        }

        // Both branches compare a value in [0, 10000) with the item rate. strategy and saltKey
        // stay null, so the else branch calls SamplingUtil with all-null arguments. That falls
        // back to the pid salt and the day format with no salt key, the same inputs as the first
        // branch.
        if (modelConfig.getSamplingStrategyParams(itemKey) == null) {
            int randomValue = SamplingUtil.getTenThousandRandomValue(null, "pid", "$DAY");
            samplingResult = randomValue < samplingRate;
        } else {
            // 策略与盐值不从参数中读取
            String strategy = null;
            String saltKey = null;
            int randomValue;
            if ("random".equals(strategy)) {
                randomValue = new Random().nextInt(10000);
            } else {
                randomValue = SamplingUtil.getTenThousandRandomValue(saltKey, null, null);
            }
            samplingResult = randomValue < samplingRate;
        }

        // Stage weights multiply: global 5000 (2), custom 2500 (4) and item 1000 (10) give 2 * 10
        // * 4 = 80. The weight is returned even when this last draw rejects.
        samplingWeight *= Math.round(10000.0f / samplingRate) * customSamplingWeight;

        return new Pair<>(samplingResult, samplingWeight);
    }

    public final void parseColdStartOnlyConfig() {
        parseColdStartOnly("100");
        parseColdStartOnly("200");
        parseColdStartOnly("201");
        parseColdStartOnly("400");
        Logger.i("PddReport.PMMSamplingManager", "parseColdStartOnlyConfig: " + coldStartResults);
    }

    /**
     * Decides each cold-start-only item once and stores the pair under "modelKey#itemKey",
     * replacing any earlier entry. A custom rate of 10000 lets the "400" custom stage always pass,
     * with weight 1.
     */
    public final void parseColdStartOnly(String modelKey) {
        PMMModelConfig modelConfig = getModelConfig(modelKey);
        if (modelConfig == null) {
            return;
        }

        List<String> coldStartOnlyList = modelConfig.getColdStartOnlyList();
        if (CommandCommands.isEmpty(coldStartOnlyList)) {
            return;
        }

        for (String itemKey : coldStartOnlyList) {
            Pair<Boolean, Integer> result = decideSampling(modelKey, itemKey, 10000);
            String key = StringHelper.concatThree(modelKey, "#", itemKey);
            coldStartResults.put(key, result);
        }
    }

    public final void parseSamplingConfig(final String samplingConfigStr, final String opportunity) {
        try {
            Logger.i("PddReport.PMMSamplingManager", "parsePMMSamplingConfig, samplingConfigStr: %s, opportunity: %s", samplingConfigStr, opportunity);
            PMMSamplingConfig samplingConfig = JsonUtils.fromJson(samplingConfigStr, PMMSamplingConfig.class);
            // Invalid JSON is logged and swallowed, and a null parse result returns early, so in
            // either case the previous config stays in use.
            if (samplingConfig == null) {
                return;
            }

            this.samplingConfig = samplingConfig;
            if ("init".equals(opportunity)) {
                parseColdStartOnlyConfig();
            }
        } catch (Throwable e) {
            Logger.e("PddReport.PMMSamplingManager", "parsePMMSamplingConfig throw " + e);
        }
    }
}
