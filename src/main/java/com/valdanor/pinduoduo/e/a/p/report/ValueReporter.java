/*
 * Keeps three static reporters: for config reads (type 0), AB reads (type 1) and experiment reads
 * (type 2). Each reporter samples calls at its frequency out of 10000. A sampled call is posted to
 * a BS handler after 2 to 10 seconds. When it runs, it reports a key only the first time that
 * reporter sees it, and sends stats through RemoteConfig.provider.reportStatsLater. Frequencies
 * are read from the PapmUtils config once, default to 1 and are cached in ReportConfig.
 */
package com.valdanor.pinduoduo.e.a.p.report;

import android.text.TextUtils;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.remoteconfig.ConfigSource;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;
import com.valdanor.pinduoduo.apollo.cost.ReportConfig;
import com.valdanor.pinduoduo.arch.config.bean.FullValue;
import com.valdanor.pinduoduo.arch.config.exception.ErrorCode;
import com.valdanor.pinduoduo.threadpool.HandlerBuilder;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import app.obtedor.util.PapmUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ValueReporter {

    public static final ValueReporter configReporter;
    public static final ValueReporter abReporter;
    public static final ValueReporter expReporter;

    static {
        // Each frequency is read from the store once and then kept in ReportConfig.
        Random configRandom = new Random();
        // A set flag skips the store read; when another class has already loaded the frequency,
        // the value cached in ReportConfig is used as it is.
        AtomicBoolean configLoaded = ReportConfig.configFrequencyLoaded;
        if (!configLoaded.get()) {
            synchronized (configLoaded) {
                ReportConfig.configFrequency = PapmUtils.getConfigInstance().getInt("report_config_frequency", 1);
                configLoaded.set(true);
            }
        }
        // Config reporter: type 0, biz id 70109 and an empty set of reported keys.
        configReporter = new ValueReporter(0,
                configRandom, ReportConfig.configFrequency, 70109L, new HashSet<String>());

        Random abRandom = new Random();
        AtomicBoolean abLoaded = ReportConfig.abFrequencyLoaded;
        if (!abLoaded.get()) {
            synchronized (abLoaded) {
                ReportConfig.abFrequency = PapmUtils.getConfigInstance().getInt("report_ab_frequency", 1);
                abLoaded.set(true);
            }
        }
        abReporter = new ValueReporter(1,
                abRandom, ReportConfig.abFrequency, 70108L, new HashSet<String>());

        Random expRandom = new Random();
        AtomicBoolean expLoaded = ReportConfig.expFrequencyLoaded;
        if (!expLoaded.get()) {
            synchronized (expLoaded) {
                ReportConfig.expFrequency = PapmUtils.getConfigInstance().getInt("report_exp_frequency", 1);
                expLoaded.set(true);
            }
        }
        expReporter = new ValueReporter(2,
                expRandom, ReportConfig.expFrequency, 70110L, new HashSet<String>());
    }

    /**
     * Selects the version field in reportValue: 1 uses the last sync time, 2 the monica version,
     * and 0 adds none.
     */
    public final int type;
    public final Random random;
    public final int frequency;
    public final long bizId;
    /**
     * Keys already reported by this instance. A key is added only when its delayed task runs, and
     * it stays for the life of the reporter.
     */
    public final Set<String> reportedKeys;

    public ValueReporter(int type, Random random, int frequency, long bizId, Set<String> set) {
        this.type = type;
        this.random = random;
        this.frequency = frequency;
        this.bizId = bizId;
        this.reportedKeys = set;
    }

    public void reportGetValue(final String key, final String value, final boolean isDefault, final boolean isBuildin) {
        // Sampled: only frequency out of 10000 calls are reported.
        if (random.nextInt(10000) >= frequency) {
            return;
        }
        // The delay is 2000 + nextInt(8000), giving 2000 to 9999 ms. Two sampled calls for one key
        // can both be queued; the set check at run time lets only the first report.
        HandlerBuilder.createHandler(ThreadBiz.BS).handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A null key is never reported. A call that failed sampling records nothing, so
                // the same key can still be reported later.
                if (key == null || reportedKeys.contains(key)) {
                    return;
                }
                reportedKeys.add(key);
                reportValue(key, value, isDefault, isBuildin);
            }
        }, (long) (2000 + random.nextInt(8000)));
    }

    private void reportValue(String key, String value, boolean isDefault, boolean isBuildin) {
        Map<String, String> map = new HashMap<>();
        if (type == 1) {
            map.put("version", String.valueOf(RemoteConfig.getInstance().getLastSyncTime()));
        } else if (type == 2) {
            map.put("version", String.valueOf(RemoteConfig.getInstance().getMonicaVersion()));
        }

        // ConcurrentHashMap rejects null values, so every put below is guarded or uses a non-null
        // constant.
        Map<String, String> tagMap = new ConcurrentHashMap<>();

        String keyName = key;
        if (keyName != null) {
            tagMap.put("keyName", key);
        }

        // The raw value is sent only for the AB reporter; config and experiment reads send just
        // its length.
        if (value != null && type == 1) {
            tagMap.put("value", value);
        }

        // isDefault wins over isBuildin: default=true gives "default" whatever isBuildin is.
        if (isDefault) {
            tagMap.put("valueType", "default");
        } else {
            tagMap.put("valueType", isBuildin ? "buildin" : "local");
        }

        Map<String, Long> longMap = new ConcurrentHashMap<>();
        // A null value counts as length 0; "true" gives 4.
        Long valueLength = value == null ? 0 : Long.valueOf((long) value.length());
        longMap.put("valueLength", valueLength);

        Logger.d("Apollo.ReportGetValue", "reportGetValue strMap: %s, tagMap: %s, longMap: %s", map, tagMap, longMap);
        // The argument order is bizId, tags, string fields, then numeric fields.
        RemoteConfig.provider.reportStatsLater(bizId, tagMap, map, longMap);
    }

    /**
     * Like reportGetValue, it samples, delays and deduplicates, but it builds its fields from a
     * FullValue and from ConfigSource.
     */
    public void reportGetConfig(final String keyName, final FullValue fullValue, final String defaultValue, final String version) {
        // Sampled: only frequency out of 10000 calls are reported.
        if (random.nextInt(10000) >= frequency) {
            return;
        }
        HandlerBuilder.createHandler(ThreadBiz.BS).handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (keyName == null || reportedKeys.contains(keyName)) {
                    return;
                }
                reportedKeys.add(keyName);
                ConcurrentHashMap<String, String> tagMap = new ConcurrentHashMap<>();
                if (keyName != null) {
                    tagMap.put("keyName", keyName);
                }
                String currentVersion = version;
                // Without an explicit version, ConfigSource's default value is used, and it is
                // omitted if that is null too.
                if (currentVersion == null) {
                    currentVersion = ConfigSource.getInstance().getDefaultValue();
                }
                ConcurrentHashMap<String, String> strMap = new ConcurrentHashMap<>();
                if (currentVersion != null) {
                    strMap.put("version", currentVersion);
                }
                String backup = ConfigSource.getInstance().getKey();
                if (backup != null) {
                    strMap.put("backupCvv", backup);
                }
                String deployVersion = ConfigSource.getInstance().getValue();
                if (deployVersion != null) {
                    strMap.put("deployVersion", deployVersion);
                }
                HashMap<String, Long> longMap = new HashMap<>();
                // No FullValue means the default was used, so the length is taken from
                // defaultValue, with null counting as 0.
                if (fullValue == null) {
                    tagMap.put("valueType", "default");
                    longMap.put("valueLength", (long) (defaultValue == null ? 0 : defaultValue.length()));
                } else {
                    tagMap.put("valueType", fullValue.isBackup() ? "buildin" : "local");
                    String curValue = fullValue.getCurVal();
                    longMap.put("valueLength", curValue == null ? 0L : curValue.length());

                    // The app-version error is raised inside the sampled, deduplicated task, so it
                    // fires at most once per key and only for sampled calls.
                    if (!fullValue.meetAppVerLimit()) {
                        PapmUtils.reportErrorCode(ErrorCode.ConfigNotMeetAppVersion.code,
                                "config not meet app version", null,
                                new ConcurrentHashMap<String, String>() {{
                                    if (!TextUtils.isEmpty("keyName") && keyName != null) {
                                        put("keyName", keyName);
                                    }
                                    String value = fullValue.toString();
                                    if (value != null) {
                                        put("fullValue", value);
                                    }
                                }});
                        Logger.e("Apollo.ReportGetValue", "get config not meet app version, key: %s", keyName);
                    }
                }
                Logger.d("Apollo.ReportGetValue", "reportGetConfig strMap: %s, tagMap: %s, longMap: %s", strMap, tagMap, longMap);
                // Biz id 70109 is fixed here, so the report goes under that id whichever reporter
                // instance calls this method.
                RemoteConfig.provider.reportStatsLater(70109L, tagMap, strMap, longMap);
            }
        }, 2000 + random.nextInt(8000));
    }
}
