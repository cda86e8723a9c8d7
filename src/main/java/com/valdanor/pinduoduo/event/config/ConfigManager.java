/*
 * Caches per-domain and general configs fetched from the delegate, and substitutes default
 * instances when the delegate returns null, so both getters return non-null. Both getters are
 * synchronized on the manager. After the first successful lookup a config is served from the cache
 * and never refetched.
 */
package com.valdanor.pinduoduo.event.config;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.valdanor.pinduoduo.event.delegate.EventDelegateProvider;
import com.valdanor.pinduoduo.event.log.EventLog;

import java.util.HashMap;

/**
 * 配置管理中心
 */
public class ConfigManager {

    /**
     * Keyed by the exact domain string passed in; EventCenter and SendLogsTask pass domain.url.
     */
    public final HashMap<String, EventDomainConfig> domainConfigs = new HashMap<>(5);

    public EventGeneralConfig generalConfig;

    public static class SingletonHolder {

        public static final ConfigManager INSTANCE = new ConfigManager();
    }

    private ConfigManager() {
    }

    /**
     * 获取域名配置
     */
    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public synchronized EventDomainConfig getDomainConfig(@NonNull String domain) {
        EventDomainConfig domainConfig = domainConfigs.get(domain);
        if (domainConfig != null) {
            return domainConfig;
        }
        // Only the first lookup for a domain reaches the delegate; later lookups hit the map
        // above.
        domainConfig = EventDelegateProvider.getDelegate().getDomainConfig(domain);
        if (domainConfig == null) {
            EventLog.infoFormat("Event.ConfigManager", "use default domain config for %s", domain);
            domainConfig = new EventDomainConfig();
        }
        EventLog.infoFormat("Event.ConfigManager", "getDomainConfig %s %s", domain, domainConfig);
        // Defaults are cached too, so a domain for which the delegate returned null keeps the
        // default config for the life of this manager.
        domainConfigs.put(domain, domainConfig);
        return domainConfig;
    }

    /**
     * 获取通用配置
     */
    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public synchronized EventGeneralConfig getGeneralConfig() {
        if (generalConfig != null) {
            return generalConfig;
        }
        // Same fallback as the domain lookup: a null from the delegate is replaced with a fresh
        // EventGeneralConfig, which is cached in generalConfig.
        generalConfig = EventDelegateProvider.getDelegate().getGeneralConfig();
        if (generalConfig == null) {
            EventLog.info("Event.ConfigManager", "use default general config");
            generalConfig = new EventGeneralConfig();
        }
        EventLog.info("Event.ConfigManager", "getGeneralConfig " + generalConfig);
        return generalConfig;
    }
}
