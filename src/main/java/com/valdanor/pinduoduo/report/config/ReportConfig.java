/*
 * Holds the reporting config as one shared instance. loadConfig reads the JSON under
 * KEY_REPORT_CONFIG, using a built-in default JSON when none is set, and parses it into a
 * ReportConfigBean kept in config. Readers must handle config being null until the first load, and
 * fall back to the bean's DEFAULT_ constants. Listeners and the report manager call loadConfig
 * again when the key changes. The loaded flag lets the caller load and register a listener only
 * once.
 */
package com.valdanor.pinduoduo.report.config;

import com.google.gson.annotations.SerializedName;
import com.valdanor.core.config.Configuration;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.foundation.util.JsonUtils;

public class ReportConfig {

    public static ReportConfig instance;
    public static final String KEY_REPORT_CONFIG = "pdd_report.report_config";

    public static class Holder {
        public static ReportConfig INSTANCE = new ReportConfig();
    }

    /**
     * Lazy lookup through Holder, so the instance is only created on first use.
     */
    public static ReportConfig getInstance() {
        if (instance == null) {
            instance = Holder.INSTANCE;
        }
        return instance;
    }

    /**
     * Put into effect after each reload, so values read from config take effect without a restart.
     */
    public interface ConfigObserver {
        /**
         * 变更策略
         */
        void applyStrategy();
    }

    /**
     * Set by ReportManager.init after the first load and listener registration, so neither is
     * repeated.
     */
    public boolean loaded = false;

    /**
     * Null until loadConfig runs; a change to the config key replaces it with a newly parsed bean.
     */
    public ReportConfigBean config;

    public void loadConfig() {
        String defaultConfig = "{\n" +
                "    \"report_count\": 15,\n" +
                "    \"report_interval\": 30,\n" +
                "    \"init_delay\": 10,\n" +
                "    \"background_report_count\": 30,\n" +
                "    \"background_report_interval\": 7200,\n" +
                "    \"crash_keyword\": \"libcmtreport.so\",\n" +
                "    \"crash_limit\": 2,\n" +
                "    \"flush_paths\": [\n" +
                "        \"/api/pmm/api\",\n" +
                "        \"/api/pmm/page\",\n" +
                "        \"/api/pmm/static\",\n" +
                "        \"/api/pmm/defined\",\n" +
                "        \"/api/pmm/front_err\",\n" +
                "        \"/api/cmt/app\"\n" +
                "    ],\n" +
                "    \"max_value_length\": 10240,\n" +
                "    \"background_allow_interval_wifi\": 300,\n" +
                "    \"background_allow_interval_mobile\": 60,\n" +
                "    \"storage_size_limit\": 100,\n" +
                "    \"storage_expires\": 86400,\n" +
                "    \"interceptor_white_list\": [\n" +
                "        \"exp\"\n" +
                "    ]\n" +
                "}";
        // A value stored under the key replaces the whole default JSON, not single fields within
        // it.
        String reportConfigStr = Configuration.getInstance().getConfiguration(KEY_REPORT_CONFIG, defaultConfig);
        Logger.i("PddReport.PddReportConfiguration", "parsePddReportConfig, reportConfigStr:" + reportConfigStr);
        config = JsonUtils.fromJson(reportConfigStr, ReportConfigBean.class);
    }

    /**
     * Longest value a tag may have (max_value_length, 10240 by default); longer ones are cut.
     */
    public int getOneTagMaxByteLength() {
        ReportConfigBean current = config;
        // A zero or negative value, for example "max_value_length": 0, falls back to 10240, as
        // does a null config.
        return current != null && current.maxValueLength > 0 ? current.maxValueLength : ReportConfigBean.DEFAULT_MAX_VALUE_LENGTH;
    }

    public static class ReportConfigBean {
        public static final int DEFAULT_MAX_VALUE_LENGTH = 10240;
        public static final int DEFAULT_REPORT_COUNT = 15;
        public static final int DEFAULT_REPORT_INTERVAL = 30;
        public static final int DEFAULT_INIT_DELAY = 10;
        public static final int DEFAULT_BACKGROUND_REPORT_INTERVAL = 120;

        @SerializedName("max_value_length")
        public int maxValueLength = DEFAULT_MAX_VALUE_LENGTH;

        @SerializedName("report_count")
        public int reportCount = DEFAULT_REPORT_COUNT;

        @SerializedName("report_interval")
        public int reportInterval = DEFAULT_REPORT_INTERVAL;

        @SerializedName("init_delay")
        public int initDelay = DEFAULT_INIT_DELAY;

        @SerializedName("background_report_interval")
        public int backgroundReportInterval = DEFAULT_BACKGROUND_REPORT_INTERVAL;
    }
}
