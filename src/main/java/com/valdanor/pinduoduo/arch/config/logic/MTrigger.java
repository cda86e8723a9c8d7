/*
 * Builds the URL for fetching the remote config version and holds the supplier for its
 * preprocessing handler. configUrlSupplier fills a four-slot format string with the config secret
 * and environment from CachedSuppliers, a version string reshaped from the app's versionName, and
 * a fixed "1". Both suppliers are passed through Functions.cache, and triggerSupplier's
 * CvPreProcessorSupplier receives this object.
 */
package com.valdanor.pinduoduo.arch.config.logic;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.arch.foundation.util.Functions;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;
import com.valdanor.pinduoduo.apollo.cost.ConfigUtils;
import com.valdanor.pinduoduo.config.update.CvPreProcessorSupplier;
import com.valdanor.pinduoduo.apollo.task.CachedSuppliers;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;

import java.io.Serializable;
import java.security.Key;

public class MTrigger {

    public static volatile MTrigger instance = null;
    public final Supplier<String> configUrlSupplier = Functions.cache(new Supplier<String>() {
        @Override
        public String get() {
            RemoteConfig.getInstance();
            String domain = "";
            String cvUrl = TextUtils.isEmpty(domain) ? "https://ccdn.pddpic.com/mobile-config-api/app_config/%s/%s/%s/%s" :
                    "https:///mobile-config-api/app_config/%s/%s/%s/%s";

            Object configSecret = CachedSuppliers.configSecret.get();
            Object environment = CachedSuppliers.environment.get();
            Key defaultKey = ConfigUtils.aesKey;

            // Without a preset version name, the app's version is used as "major-minor-patch".
            String versionName = null;
            if (TextUtils.isEmpty(versionName)) {
                String appVersion = Foundation.instance().appTools().versionName();
                // Splits on literal dots, and parseInt drops leading zeros, so "6.012.3" gives
                // "6-12-3"; a part that is not a number throws NumberFormatException out of get().
                String[] parts = appVersion.split("\\.");
                if (parts.length > 3) {
                    Logger.e("Apollo.MUtils", "versionName not Valid. " + appVersion);
                }
                StringBuilder builder = new StringBuilder();
                int count = 0;
                for (String part : parts) {
                    if (count <= 2) {
                        builder.append(Integer.parseInt(part));
                        if (count < 2) {
                            builder.append("-");
                        }
                        count++;
                    }
                }
                versionName = builder.toString();
            }

            // The argument order matches the path slots: secret, environment, version, then the
            // fixed "1".
            return String.format(cvUrl, configSecret,
                    environment,
                    versionName,
                    "1");
        }
    });

    public Supplier<ThreadHandler> triggerSupplier = Functions.cache(
            new CvPreProcessorSupplier(this));

    /**
     * Gson-mapped response whose only field, cv, comes from the JSON key "cv" and may be null when
     * that key is absent.
     */
    public static class FetchCvResp implements Serializable {
        @SerializedName("cv")
        @Nullable
        public String cv;
    }

}
