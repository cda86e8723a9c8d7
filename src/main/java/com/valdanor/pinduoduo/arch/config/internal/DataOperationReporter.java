/*
 * Records Mango config telemetry. The constructor schedules one check, five seconds after
 * construction, on Foundation's scheduler; it uses a timestamp kept in LocalPrefs to decide
 * whether a daily version report is due. reportEvent rebuilds the static reportParams map for each
 * upgrade step. Both paths are gated by isTypeEnabled, which first requires ConfigCodec to be
 * enabled.
 */
package com.valdanor.pinduoduo.arch.config.internal;

import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.arch.config.mango.bean.UpgradeEntity;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.arch.foundation.Loggers;

import app.platform.arch.base.log.util.CoroutineUtils;
import app.platform.arch.config.remote.internal.ConfigSettings;
import app.platform.arch.config.remote.internal.LocalPrefs;
import app.platform.arch.config.remote.internal.provider.StoreProvider;
import app.platform.arch.config.remote.mango.MangoManager;
import app.platform.arch.config.remote.mango.util.ConfigCodec;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class DataOperationReporter {
    /**
     * Shared by all instances. reportEvent holds this map's lock while clearing and refilling it,
     * so two reportEvent calls cannot mix their entries.
     */
    public static final Map<String, String> reportParams = new ConcurrentHashMap<>();

    public enum Type {
        /**
         * 不用区分新老方案
         */
        Ab("ab"),

        /**
         * 老的 Config 方案
         */
        OldConfig("config"),

        /**
         * 新 Mango 方案
         */
        MangoConfig("config_v2");

        public String resourceType;

        Type(String type) {
            this.resourceType = type;
        }
    }

    public enum Event {
        REPORT_VERSION("report_version"),
        PERCEIVE_VERSION("perceive_version"),
        START_DOWNLOAD("download_start"),
        DOWNLOAD_SUCCESS("download_succ"),
        DOWNLOAD_FAILURE("download_fail"),
        START_DECOMPRESS("decompress_start"),
        DECOMPRESS_SUCCESS("decompress_succ"),
        DECOMPRESS_FAILURE("decompress_fail"),
        START_DECRYPT("decrypt_start"),
        DECRYPT_FAILURE("decrypt_fail"),
        DECRYPT_SUCCESS("decrypt_succ");

        public String value;

        Event(String value) {
            this.value = value;
        }
    }

    public Loggers.TagLogger logger = CoroutineUtils.tagLogger("Mango.DataOperationReporter");

    /**
     * Epoch millis of the last daily report; any non-positive value means none is known, which
     * triggers a read from LocalPrefs.
     */
    public long lastDailyReportTime = -1L;

    /**
     * Stays null until isTypeEnabled first reads it, then defaults to false; since the field is
     * public, another assignment can enable the type.
     */
    public Boolean mangoEnabled;
    public Boolean abEnabled;

    public DataOperationReporter() {
        // The task runs once, 5 seconds after construction; it does not reschedule itself.
        Foundation.instance().resourceSupplier().scheduledSingle().get().schedule(new Runnable() {
            @Override
            public void run() {
                if (ConfigSettings.instance().mangoEnabled.get() && isTypeEnabled(Type.MangoConfig)) {
                    if (lastDailyReportTime <= 0) {
                        try {
                            String value = LocalPrefs.get().getString("key_mango_version_report_daily", null);
                            if (!TextUtils.isEmpty(value)) {
                                lastDailyReportTime = Long.parseLong(value);
                            }
                        } catch (Throwable e) {
                            logger.e("timeToReportDaily error." + e.getMessage());
                            LocalPrefs.get().remove("key_mango_version_report_daily");
                        }
                    }

                    // A report is due if none was recorded or the last
                    // one is more than a day old.
                    if (lastDailyReportTime <= 0 || System.currentTimeMillis() - lastDailyReportTime > DateUtils.DAY_IN_MILLIS) {
                        // report daily
                        lastDailyReportTime = System.currentTimeMillis();
                        Map<String, String> stat = new HashMap<>();
                        stat.put("resource_type", Type.MangoConfig.resourceType);
                        stat.put("resource_id", "0");
                        // Uses Mango's current version when the setting is on; otherwise uses
                        // config_header_ver from the store provider's prefs, defaulting to 0.
                        stat.put("resource_version", ConfigSettings.instance().mangoEnabled.get() ? MangoManager.getInstance().currentVersion() : String.valueOf(((StoreProvider) ConfigSettings.providerHolder.obtain()).prefs().getLong("config_header_ver", 0L)));
                        stat.put("event", Event.REPORT_VERSION.value);
                        stat.put("data_version", "0.0.1");

                        LocalPrefs.get().put("key_mango_version_report_daily", String.valueOf(lastDailyReportTime));
                        logger.i("dailyReport");
                    }
                }
            }
        }, 5, TimeUnit.SECONDS);
    }

    /**
     * OldConfig has no case and falls through to false. A null flag is replaced by FALSE before it
     * is returned, so unboxing never meets null.
     */
    public final boolean isTypeEnabled(@NonNull Type type) {
        if (!ConfigCodec.isEnabled()) {
            return false;
        }

        switch (type) {
            case MangoConfig:
                if (mangoEnabled == null) {
                    mangoEnabled = Boolean.FALSE;
                }
                return mangoEnabled;
            case Ab:
                if (abEnabled == null) {
                    abEnabled = Boolean.FALSE;
                }
                return abEnabled;
        }

        return false;
    }

    public void reportEvent(@NonNull UpgradeEntity entity, Event event) {
        if (!isTypeEnabled(Type.MangoConfig)) {
            return;
        }

        Type type = Type.MangoConfig;
        String transactionId = entity.transactionId;
        String version = entity.newCv;
        boolean isFull = !entity.usingDiff;
        boolean isDegrade = entity.isDegrade;

        synchronized (reportParams) {
            // Clearing first drops keys such as transaction_id or is_full left by a previous event
            // that this one may not set.
            reportParams.clear();
            reportParams.put("resource_type", type.resourceType);
            reportParams.put("resource_id", "0");
            reportParams.put("resource_version", version);
            reportParams.put("data_version", "0.0.1");
            reportParams.put("event", event.value);
            if (transactionId != null) {
                reportParams.put("transaction_id", transactionId);
            }

            // Only download, decompress and decrypt events carry is_full and is_degrade. Example:
            // an entity with usingDiff true yields is_full "false".
            if (Event.PERCEIVE_VERSION != event && Event.REPORT_VERSION != event) {
                reportParams.put("is_full", (isFull ? Boolean.TRUE : Boolean.FALSE).toString());
                reportParams.put("is_degrade", (isDegrade ? Boolean.TRUE : Boolean.FALSE).toString());
            }

            logger.i("Event: %s, type: %s, transactionId: %s, version: %s, isFull: %s, isDegrade: %s",
                    event.value, type.resourceType, transactionId == null ? "" : transactionId,
                    version, String.valueOf(isFull), String.valueOf(isDegrade));
        }
    }
}
