/*
 * Holds the two log host names in static volatile fields. They start with built-in defaults and
 * are then overwritten from a JSON configuration entry. Building the manager, lazily through
 * getInstance, applies the current configuration value first, falling back to the built-in JSON.
 * It then registers a listener, so every later change goes through the same updateConfig path. A
 * host is replaced only by a non-empty value, so a partial, empty or unparsable entry leaves the
 * previous hosts in place.
 */
package com.valdanor.pinduoduo.xlog;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.valdanor.core.config.Configuration;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.foundation.util.JsonUtils;

import config.api.ConfigChangeListener;

public class XlogHostManager {

    private static final String TAG = "XlogHostManager";

    private static final String CONFIG_XLOG_REPORT_HOST_DOMAIN = "xlog.xlog_report_host_config";

    public XlogHostManager() {
        // Applies the value already present before listening, with init set to true so the log
        // line tells startup apart from a later change.
        updateConfig(Configuration.getInstance().getConfiguration(CONFIG_XLOG_REPORT_HOST_DOMAIN, CONFIG_XLOG_REPORT_HOST_VALUE), true);
        Configuration.getInstance().registerListener(CONFIG_XLOG_REPORT_HOST_DOMAIN, new ConfigChangeListener() {
            @Override
            public void onConfigChanged(@Nullable String key, @Nullable String previousValue, @Nullable String newValue) {
                // A null or empty new value is skipped by updateConfig, so removing the entry
                // keeps the last hosts rather than restoring the defaults.
                updateConfig(newValue, false);
            }
        });
    }

    public static volatile String uploadHost = "log.shop.example";
    @NonNull
    public static volatile String reportHost = "apm-a.shop.example";

    public static volatile XlogHostManager instance;

    /**
     * Double-checked locking, which relies on instance being volatile so a fully constructed
     * manager is seen by other threads.
     */
    public static XlogHostManager getInstance() {
        if (instance == null) {
            synchronized (XlogHostManager.class) {
                if (instance == null) {
                    instance = new XlogHostManager();
                }
            }
        }
        return instance;
    }

    public final void updateConfig(@Nullable String value, boolean init) {
        try {
            if (!TextUtils.isEmpty(value)) {
                final XlogHostModel model = JsonUtils.fromJson(value, XlogHostModel.class);
                if (model != null) {
                    // Each field is checked on its own; {"logUploadHost":"x"} changes only
                    // uploadHost and keeps the current reportHost.
                    if (!TextUtils.isEmpty(model.xlogReportHost)) {
                        reportHost = model.xlogReportHost;
                    }
                    if (!TextUtils.isEmpty(model.logUploadHost)) {
                        uploadHost = model.logUploadHost;
                    }
                }
                // Logged whenever the value was non-empty, even when parsing gave a null model and
                // nothing changed.
                Logger.i(TAG, "updateConfig:%s ,init:%s", value, init);
            }
        } catch (Throwable e) {
            // Catching Throwable keeps parse failures from escaping into the configuration
            // listener; the hosts stay as they were.
            Logger.e(TAG, "updateConfig error:%s", e.getMessage());
        }
    }

    @Keep
    public static class XlogHostModel {
        @SerializedName("xlogReportHost")
        public String xlogReportHost;
        @SerializedName("logUploadHost")
        public String logUploadHost;
    }

    /**
     * Fallback JSON used when the configuration has no entry; it carries the same hosts as the
     * field initializers.
     */
    private static final String CONFIG_XLOG_REPORT_HOST_VALUE = "{\n" +
            "\"xlogReportHost\":\"apm-a.shop.example\",\n" +
            "\"logUploadHost\":\"log.shop.example\"\n" +
            "}";
}
