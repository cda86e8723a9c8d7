/*
 * Lazily holds one shared CdnConfig instance, returns a new DefaultConfigProvider on each
 * getProvider call, and returns two fixed configuration key strings after touching the provider's
 * reader.
 */
package app.cdn.config;

public class CdnConfig {
    public static volatile CdnConfig instance = null;

    public static CdnConfig getInstance() {
        if (instance == null) {
            instance = new CdnConfig();
        }
        return instance;
    }

    public static ConfigProvider getProvider() {
        // 确保单例已创建
        getInstance();
        getInstance();
        return new DefaultConfigProvider();
    }

    public static String getErrorCodesKey() {
        getProvider().getReader();
        return "cdn.error_codes_v3";
    }

    public static String getRecoveryStrategyKey() {
        getProvider().getReader();
        return "cdn.recovery_strategy";
    }
}
