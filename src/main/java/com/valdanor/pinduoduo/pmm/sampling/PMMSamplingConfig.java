/*
 * Gson-mapped container of sampling configs, keyed in JSON by numeric strings such as "100" or
 * "200" and by the literal name "CONN_ACCESS". Each key maps to a nullable BackupModelConfig,
 * except "502", which maps to a DefaultModelConfig. Getters return the fields as deserialized,
 * with no defaults, so a key missing from the JSON yields null and callers must handle it.
 */
package com.valdanor.pinduoduo.pmm.sampling;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.valdanor.pinduoduo.pmm.metricsampling.BackupModelConfig;
import com.valdanor.pinduoduo.pmm.metricsampling.DefaultModelConfig;

@Keep
public class PMMSamplingConfig {
    @SerializedName("200")
    @Nullable
    private BackupModelConfig appPageConfig;

    @SerializedName("201")
    @Nullable
    private BackupModelConfig webPageConfig;

    @SerializedName("100")
    @Nullable
    private BackupModelConfig apiConfig;

    @SerializedName("300")
    @Nullable
    private BackupModelConfig staticConfig;

    @SerializedName("400")
    @Nullable
    private BackupModelConfig definedConfig;

    @SerializedName("500")
    @Nullable
    private BackupModelConfig apiErrorConfig;

    @SerializedName("501")
    @Nullable
    private BackupModelConfig resourceErrorConfig;

    /**
     * The only field typed DefaultModelConfig; its getter returns that type rather than
     * BackupModelConfig.
     */
    @SerializedName("502")
    @Nullable
    private DefaultModelConfig customErrorConfig;

    /**
     * This key is a literal name rather than a number, so the JSON must spell "CONN_ACCESS"
     * exactly, case included.
     */
    @SerializedName("CONN_ACCESS")
    @Nullable
    private BackupModelConfig connAccessConfig;

    @SerializedName("600")
    @Nullable
    private BackupModelConfig frontLogConfig;

    @Nullable
    public BackupModelConfig getAppPageConfig() {
        return appPageConfig;
    }

    @Nullable
    public BackupModelConfig getWebPageConfig() {
        return webPageConfig;
    }

    @Nullable
    public BackupModelConfig getApiConfig() {
        return apiConfig;
    }

    @Nullable
    public BackupModelConfig getStaticConfig() {
        return staticConfig;
    }

    @Nullable
    public BackupModelConfig getDefinedConfig() {
        return definedConfig;
    }

    @Nullable
    public BackupModelConfig getApiErrorConfig() {
        return apiErrorConfig;
    }

    @Nullable
    public BackupModelConfig getResourceErrorConfig() {
        return resourceErrorConfig;
    }

    @Nullable
    public BackupModelConfig getConnAccessConfig() {
        return connAccessConfig;
    }

    @Nullable
    public BackupModelConfig getFrontLogConfig() {
        return frontLogConfig;
    }

    @Nullable
    public DefaultModelConfig getCustomErrorConfig() {
        return customErrorConfig;
    }
}
