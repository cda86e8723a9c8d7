package com.valdanor.basiccomponent.cdn.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The CDN recovery strategy as the config service sends it.
 */
public class CdnTotalStrategy {

    /**
     * Each list is null when its key is absent from the JSON.
     */
    @SerializedName("route_strategy")
    private List<RedirectModel> routeStrategy;

    @SerializedName("free_flow_strategy")
    private List<FreeFlow> freeFlowStrategy;

    @SerializedName("preheat_strategy")
    private List<CdnFirm> cdnFirmStrategy;

    @SerializedName("backup_domain_strategy")
    private List<Backup> backupStrategy;

    @SerializedName("ip_strategy")
    private List<IpDowngradeAddress> ipStrategy;

    @SerializedName("domain_detect_info")
    private List<CdnDetectUrl> cdnDetectStrategy;

    @SerializedName("retry_info")
    private RetryInfo retryInfo;

    /**
     * Gson builds this class through its no-arg constructor, so the 5 stays when the key is
     * absent; an explicit 0 in the JSON replaces it.
     */
    @SerializedName("domain_ban_threshold")
    private int failedCountThreshold = 5;

    /**
     * The default of 50 holds on the same terms as the ban threshold.
     */
    @SerializedName("domain_detect_threshold")
    private int downgradeCountThreshold = 50;

    public List<RedirectModel> getRouteStrategy() {
        return routeStrategy;
    }

    public List<FreeFlow> getFreeFlowStrategy() {
        return freeFlowStrategy;
    }

    public List<CdnFirm> getCdnFirmStrategy() {
        return cdnFirmStrategy;
    }

    public List<Backup> getBackupStrategy() {
        return backupStrategy;
    }

    public List<IpDowngradeAddress> getIpStrategy() {
        return ipStrategy;
    }

    public List<CdnDetectUrl> getCdnDetectStrategy() {
        return cdnDetectStrategy;
    }

    public RetryInfo getRetryInfo() {
        return retryInfo;
    }

    public int getFailedCountThreshold() {
        return failedCountThreshold;
    }

    public int getDowngradeCountThreshold() {
        return downgradeCountThreshold;
    }

    /**
     * Fills each vendor rule's domain and weight lists from its map.
     */
    public void transformCdnFirmStrategy() {
        // Must run after parsing and before the vendor lists are read, since those lists are null
        // until then.
        if (cdnFirmStrategy != null) {
            for (CdnFirm firm : cdnFirmStrategy) {
                if (firm != null) {
                    firm.transform();
                }
            }
        }
    }

    /**
     * Fills each backup rule's domain and weight lists from its map.
     */
    public void transformBackupStrategy() {
        // Must run after parsing and before the backup lists are read; null entries are skipped,
        // as above.
        if (backupStrategy != null) {
            for (Backup backup : backupStrategy) {
                if (backup != null) {
                    backup.transform();
                }
            }
        }
    }
}
