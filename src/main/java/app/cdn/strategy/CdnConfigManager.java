/*
 * Loads two JSON strategies from the configuration service into public fields, passing built-in
 * JSON as the fallback: the recovery strategy and the error-code strategy. The constructor parses
 * both once and then registers RecoveryConfigListener and ErrorCodesConfigListener. Those
 * listeners call the same parse methods again when their keys change. Registered ConfigListeners
 * are told about recovery-strategy changes, after which the shared detect-URL and URL caches are
 * cleared. Every IP listed under the recovery strategy's ip_strategy is collected into a static
 * set.
 */
package app.cdn.strategy;

import androidx.annotation.NonNull;

import com.valdanor.basiccomponent.cdn.model.CdnDetectUrl;
import com.valdanor.basiccomponent.cdn.model.CdnTotalStrategy;
import com.valdanor.basiccomponent.cdn.model.ExceptionCodeStrategy;
import com.valdanor.basiccomponent.cdn.model.IpDowngradeAddress;
import com.valdanor.core.config.Configuration;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.foundation.util.JsonUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import app.cdn.config.CdnConfig;

public class CdnConfigManager {

    /**
     * Union of every ip_list seen by parseRecoveryStrategy. It is only ever added to, so addresses
     * from earlier configs stay after a reparse, and duplicate addresses collapse into one entry.
     */
    public final static HashSet<String> ipAddresses = new HashSet<>();

    /**
     * Filled from InstanceHolder by getInstance on its first call.
     */
    public static CdnConfigManager instance;

    /**
     * A Vector, so each add, contains and get call is synchronized. RecoveryConfigListener walks
     * it by index to call onChanged.
     */
    public final List<ConfigListener> listeners = new Vector<>();
    /**
     * Static cache that RecoveryConfigListener clears after a recovery-strategy reparse when
     * listeners are present.
     */
    public final static Map<String, CdnDetectUrl> detectUrls = new ConcurrentHashMap<>();
    /**
     * Cleared together with detectUrls while holding the manager's monitor, the same lock that
     * addListener uses.
     */
    public final static Map<String, String> urlCache = new ConcurrentHashMap<>();

    /**
     * Replaced wholesale on every parse, and set to null when fromJson returns null.
     */
    public CdnTotalStrategy totalStrategy;
    /**
     * Replaced wholesale on every parse of the error-code config.
     */
    public ExceptionCodeStrategy exceptionCodeStrategy;

    /**
     * Each strategy is parsed with the reason "init" before its change listener is registered.
     * This way totalStrategy and exceptionCodeStrategy are set before any callback can reparse
     * them. Both listeners receive this manager and call back into its parse methods.
     */
    public CdnConfigManager(RecoveryConfigListener listener) {
        this.parseRecoveryStrategy("init");
        Configuration recoveryConfiguration = Configuration.getInstance();
        CdnConfig.getRecoveryStrategyKey();
        // This key must match the one parseRecoveryStrategy reads and the one
        // RecoveryConfigListener filters on, so changing it means changing all three.
        recoveryConfiguration.registerListener("cdn.recovery_strategy", new RecoveryConfigListener(this));

        this.parseErrorCodesConfig("init");
        Configuration errorCodesConfiguration = Configuration.getInstance();
        CdnConfig.getErrorCodesKey();
        // This key must match the one parseErrorCodesConfig reads and the one
        // ErrorCodesConfigListener filters on.
        errorCodesConfiguration.registerListener("cdn.error_codes_v3", new ErrorCodesConfigListener(this));
    }

    /**
     * Holder class, so the single instance is built when InstanceHolder is first touched, and
     * class initialization runs the constructor once.
     */
    public static class InstanceHolder {
        public static final CdnConfigManager instance = new CdnConfigManager(null);
    }

    /**
     * Caches the holder's instance in the static field on the first call, so every caller gets the
     * same object.
     */
    public static CdnConfigManager getInstance() {
        if (instance == null) {
            instance = InstanceHolder.instance;
        }
        return instance;
    }

    /**
     * Synchronized so that the contains check and the add act as one step. A listener equal to one
     * already present is ignored, so onChanged fires once per distinct listener. The id is only
     * logged.
     */
    public synchronized void addListener(ConfigListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            Logger.i("Cdn.ConfigManager", "" + "listener:" + listener.getId());
        }
    }

    /**
     * Reads the recovery-strategy JSON and maps it to CdnTotalStrategy. The argument s only labels
     * the log line, for example "init" or "config changed".
     */
    public final void parseRecoveryStrategy(String s) {
        CdnConfig.getRecoveryStrategyKey();
        String configKey = "cdn.recovery_strategy";
        // Built-in fallback JSON with sections for route, free-flow, preheat, backup-domain and IP
        // strategies, plus domain detect info, retry info and ban and detect thresholds. The
        // weights in each preheat and backup entry add up to 100; for example, img-1 to img-4 give
        // 30+30+20+20.
        String defaultConfig = "{\"route_strategy\":[{\"input\":\"t00img.shopimg.example\",\"output\":\"img.picstore.example\",\"scheme\":2,\"rule\":1,\"abKey\":\"ab_cdn_route_t00img_contain_5420\"},{\"input\":\"t16img.shopimg.example\",\"output\":\"commimg.picstore.example\",\"scheme\":2,\"rule\":1,\"abKey\":\"ab_cdn_route_t16img_contain_5420\"},{\"input\":\"imsproduction.bucket.example\",\"output\":\"imsproductionimg.picstore.example\",\"scheme\":2,\"rule\":1,\"abKey\":\"ab_cdn_route_imsproduction_contain_5420\"},{\"input\":\"omsproduction.bucket.example\",\"output\":\"omsproductionimg.picstore.example\",\"scheme\":2,\"rule\":1,\"abKey\":\"ab_cdn_route_omsproduction_contain_5420\"}]," +
                "\"free_flow_strategy\":[{\"input\":\"img.picstore.example\",\"output\":\"img-cnc.picstore.example\"},{\"input\":\"avatar2.picstore.example\",\"output\":\"avatar2-cnc.picstore.example\"},{\"input\":\"avatar.picstore.example\",\"output\":\"avatar-cnc.picstore.example\"},{\"input\":\"commimg.picstore.example\",\"output\":\"commimg-cnc.picstore.example\"},{\"input\":\"funimg.picstore.example\",\"output\":\"funimg-cnc.picstore.example\"},{\"input\":\"review.picstore.example\",\"output\":\"review-cnc.picstore.example\"},{\"input\":\"promotion.picstore.example\",\"output\":\"promotion-cnc.picstore.example\"},{\"input\":\"static.picstore.example\",\"output\":\"static-cnc.picstore.example\"},{\"input\":\"ccdn.picstore.example\",\"output\":\"ccdn-cnc.picstore.example\"},{\"input\":\"cfg.picstore.example\",\"output\":\"cfg-cnc.picstore.example\"},{\"input\":\"commfile.picstore.example\",\"output\":\"commfile-cnc.picstore.example\"},{\"input\":\"dl.picstore.example\",\"output\":\"dl-cnc.picstore.example\"}]," +
                "\"preheat_strategy\":[{\"domain\":\"review.picstore.example\",\"preheat_domains\":{\"review-1.picstore.example\":50,\"review-2.picstore.example\":50}},{\"domain\":\"avatar2.picstore.example\",\"preheat_domains\":{\"avatar2-1.picstore.example\":45,\"avatar2-2.picstore.example\":45,\"avatar2-3.picstore.example\":10}},{\"domain\":\"img.picstore.example\",\"preheat_domains\":{\"img-1.picstore.example\":30,\"img-2.picstore.example\":30,\"img-3.picstore.example\":20,\"img-4.picstore.example\":20}},{\"domain\":\"funimg.picstore.example\",\"preheat_domains\":{\"funimg-1.picstore.example\":50,\"funimg-2.picstore.example\":50}},{\"domain\":\"commimg.picstore.example\",\"preheat_domains\":{\"commimg-1.picstore.example\":50,\"commimg-2.picstore.example\":50}},{\"domain\":\"promotion.picstore.example\",\"preheat_domains\":{\"promotion-1.picstore.example\":50,\"promotion-2.picstore.example\":30,\"promotion-3.picstore.example\":20}},{\"domain\":\"images.mallsite.example\",\"preheat_domains\":{\"images-1.mallsite.example\":60,\"images-2.mallsite.example\":40}},{\"domain\":\"dl.picstore.example\",\"preheat_domains\":{\"dl-1.picstore.example\":50,\"dl-2.picstore.example\":50}},{\"domain\":\"cfg.picstore.example\",\"preheat_domains\":{\"cfg-1.picstore.example\":50,\"cfg-2.picstore.example\":50}},{\"domain\":\"ccdn.picstore.example\",\"preheat_domains\":{\"ccdn-1.picstore.example\":50,\"ccdn-2.picstore.example\":50}},{\"domain\":\"static.picstore.example\",\"preheat_domains\":{\"static-1.picstore.example\":55,\"static-2.picstore.example\":45}}]," +
                "\"backup_domain_strategy\":[{\"domain\":\"review.picstore.example\",\"backup_domains\":{\"review-1.picstore.example\":50,\"review-2.picstore.example\":50}},{\"domain\":\"avatar2.picstore.example\",\"backup_domains\":{\"avatar2-1.picstore.example\":45,\"avatar2-2.picstore.example\":45,\"avatar2-3.picstore.example\":10}},{\"domain\":\"img.picstore.example\",\"backup_domains\":{\"img-1.picstore.example\":30,\"img-2.picstore.example\":30,\"img-3.picstore.example\":20,\"img-4.picstore.example\":20}},{\"domain\":\"funimg.picstore.example\",\"backup_domains\":{\"funimg-1.picstore.example\":50,\"funimg-2.picstore.example\":50}},{\"domain\":\"commimg.picstore.example\",\"backup_domains\":{\"commimg-1.picstore.example\":50,\"commimg-2.picstore.example\":50}},{\"domain\":\"promotion.picstore.example\",\"backup_domains\":{\"promotion-1.picstore.example\":50,\"promotion-2.picstore.example\":30,\"promotion-3.picstore.example\":20}},{\"domain\":\"images.mallsite.example\",\"backup_domains\":{\"images-1.mallsite.example\":60,\"images-2.mallsite.example\":40}},{\"domain\":\"dl.picstore.example\",\"backup_domains\":{\"dl-1.picstore.example\":50,\"dl-2.picstore.example\":50}},{\"domain\":\"cfg.picstore.example\",\"backup_domains\":{\"cfg-1.picstore.example\":50,\"cfg-2.picstore.example\":50}},{\"domain\":\"ccdn.picstore.example\",\"backup_domains\":{\"ccdn-1.picstore.example\":50,\"ccdn-2.picstore.example\":50}},{\"domain\":\"static.picstore.example\",\"backup_domains\":{\"static-1.picstore.example\":55,\"static-2.picstore.example\":45}},{\"domain\":\"t00img.shopimg.example\",\"backup_domains\":{\"t00img-b.shopimg.example\":100}},{\"domain\":\"avatar.picstore.example\",\"backup_domains\":{\"avatar-b.picstore.example\":100}}]," +
                "\"ip_strategy\":[{\"domain\":\"^(?!(dl.*|cfg.*|ccdn.*|video4.*|video-snapshot01.*|live-snapshot01.*|live-record01.*|live-record04.*)\\\\.).*\\\\.picstore\\\\.example\",\"match_type\":1,\"ip_list\":[\"203.0.113.10\",\"203.0.113.20\"]},{\"domain\":\"^t\\\\d+img.shopimg.example$\",\"match_type\":1,\"ip_list\":[\"203.0.113.10\",\"203.0.113.20\"]},{\"domain\":\"omsproductionimg.shopimg.example\",\"match_type\":0,\"ip_list\":[\"203.0.113.10\",\"203.0.113.20\"]},{\"domain\":\"mallsiteimg.shopimg.example\",\"match_type\":0,\"ip_list\":[\"203.0.113.10\",\"203.0.113.20\"]},{\"domain\":\"avatar.shopimg.example\",\"match_type\":0,\"ip_list\":[\"203.0.113.10\",\"203.0.113.20\"]},{\"domain\":\"imsproductionimg.shopimg.example\",\"match_type\":0,\"ip_list\":[\"203.0.113.10\",\"203.0.113.20\"]},{\"domain\":\"^images.*\\\\.mallsite\\\\.example$\",\"match_type\":1,\"ip_list\":[\"203.0.113.10\",\"203.0.113.20\"]},{\"domain\":\"img.ugcstore.example\",\"match_type\":0,\"ip_list\":[\"203.0.113.10\",\"203.0.113.20\"]},{\"domain\":\"chat-img.ugcstore.example\",\"match_type\":0,\"ip_list\":[\"203.0.113.10\",\"203.0.113.20\"]}]," +
                "\"domain_detect_info\":[{\"domain\":\"^.*\\\\.picstore\\\\.example\",\"match_type\":1,\"detect_scheme\":1,\"detect_path\":\"/notdel.jpg\"},{\"domain\":\"^t\\\\d+img.shopimg.example$\",\"match_type\":1,\"detect_scheme\":1,\"detect_path\":\"/notdel.jpg\"},{\"domain\":\"avatar-b.picstore.example\",\"match_type\":0,\"detect_scheme\":1,\"detect_path\":\"/notdel.jpg\"},{\"domain\":\"t00img-b.shopimg.example\",\"match_type\":0,\"detect_scheme\":1,\"detect_path\":\"/notdel.jpg\"},{\"domain\":\"^images.*\\\\.mallsite\\\\.example$\",\"match_type\":1,\"detect_scheme\":1,\"detect_path\":\"/notdel.jpg\"},{\"domain\":\"^.*\\\\.ugcstore\\\\.example$\",\"match_type\":1,\"detect_scheme\":1,\"detect_path\":\"/notdel.jpg\"}]," +
                "\"retry_info\":{\"retry_threshold\":3,\"specific_retry_info\":[{\"domain_list\":[\"avatar2.picstore.example\",\"avatar.picstore.example\",\"avatar.shopimg.example\"],\"retry_threshold\":2,\"platform\":1}]}," +
                "\"domain_ban_threshold\":5,\"domain_detect_threshold\":50}";
        String jsonStr = Configuration.getInstance().getConfiguration(configKey, defaultConfig);
        Logger.i("Cdn.ConfigManager", "parseRecoveryStrategy opportunity:" + s + ", configKey:" + configKey + ", remoteConfig:" + jsonStr);
        // The previous strategy is overwritten even when this yields null, and in that case the
        // transform and IP steps below are skipped.
        totalStrategy = JsonUtils.fromJson(jsonStr, CdnTotalStrategy.class);

        if (totalStrategy != null) {
            // Both transforms run on the freshly parsed object before IP collection, and only when
            // parsing produced an object.
            totalStrategy.transformCdnFirmStrategy();
            totalStrategy.transformBackupStrategy();
        }

        if (totalStrategy != null) {
            List<IpDowngradeAddress> ipStrategy = totalStrategy.getIpStrategy();
            // A null or empty ip_strategy adds nothing, and null entries or entries without
            // ip_list are skipped. With the default JSON alone, every entry lists the same two
            // addresses, so the set ends up holding two items.
            if (ipStrategy != null && ipStrategy.size() > 0)
                for (IpDowngradeAddress ip : ipStrategy) {
                    if (ip != null && ip.getIpList() != null)
                        ipAddresses.addAll(ip.getIpList());
                }
        }
    }

    /**
     * Reads the error-code JSON and maps it to ExceptionCodeStrategy. The argument s only labels
     * the log line.
     */
    public final void parseErrorCodesConfig(String s) {
        CdnConfig.getErrorCodesKey();
        String configKey = "cdn.error_codes_v3";
        // Built-in fallback JSON with eight code lists, from downgrade_code_list to
        // evict_closed_connections_code_list, plus apn_wap_failed_count. The lists overlap: -70105
        // is in both downgrade_code_list and just_retry_code_list, and -100701 is in both
        // just_retry_code_list and evict_closed_connections_code_list.
        String defaultConfig = "{\"downgrade_code_list\":[412,444,502,503,504,513,711,-1001,-100101,-100102,-100103,-100105,-1003,-100301,-100302,-100303,-100304,-100501,-100502,-1006,-100606,-1008,-100901,-100902,-100903,-70001,-70002,-70101,-70102,-70103,-70104,-70105,-70106,-70107,-70108,-70109,-70110,-70111,-70112,-70113,-70150,-70151,-75001,-75002,-75003,-75004]," +
                "\"use_http_code_list\":[-100104,-1002,-100201,-100202,-100203,-100204,-100205,-100206,-100207,-100208,-100209,-100210,-100211,-100212,-100213,-100214,-100215,-100216,-100217,-100218,-100219,-100220,-100221,-100222,-100223,-100224,-100421,-100702,-70201,-70202,-70203,-70204,-70205,-70206]," +
                "\"just_retry_code_list\":[-100402,-100403,-100404,-100405,-100407,-100408,-100419,-100503,-100513,-100515,-1007,-100701,-100904,-100905,-70004,-70005,-70006,-70007,-70008,-70009,-70105,-70114,-70301,-70302,-70303,-70304,-70401,-70402,-70403,-70501,-70502,-70503,-70504]," +
                "\"remove_query_code_list\":[400,404]," +
                "\"ignore_code_list\":[403,451,-100401,-100406,-1005,-70003,-70109]," +
                "\"no_report_cmt_code_list\":[-100401,-100402,-100406,-1005]," +
                "\"apn_wap_code_list\":[-100409,-100410,-100411,-100412]," +
                "\"evict_closed_connections_code_list\":[-100701]," +
                "\"apn_wap_failed_count\":5}";
        String jsonStr = Configuration.getInstance().getConfiguration(configKey, defaultConfig);
        Logger.i("Cdn.ConfigManager", "parseErrorCodesConfig opportunity:" + s + ", configKey:" + configKey + ", remoteConfig:" + jsonStr);
        // Overwritten on every parse. There is no follow-up step here, so a null result from
        // fromJson is stored as it is.
        exceptionCodeStrategy = JsonUtils.fromJson(jsonStr, ExceptionCodeStrategy.class);
    }

    /**
     * Callback for recovery-strategy changes only: RecoveryConfigListener calls onChanged after
     * each reparse. getId is declared non-null and is used only in addListener's log line.
     */
    public interface ConfigListener {
        void onChanged();

        @NonNull
        String getId();
    }
}
