package com.valdanor.basiccomponent.cdn.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A domain and the backup domains tried by weight when it fails.
 */
public class Backup {

    @SerializedName("domain")
    private String domain;

    @SerializedName("backup_domains")
    private Map<String, Integer> backupDomains;

    /**
     * transient keeps the derived lists out of Gson, which fills only the map; they stay null
     * until transform runs.
     */
    private transient List<String> backupDomainList;

    private transient List<Integer> backupWeightList;

    public String getDomain() {
        return domain;
    }

    public List<String> getBackupDomainList() {
        return backupDomainList;
    }

    public List<Integer> getBackupWeightList() {
        return backupWeightList;
    }

    /**
     * Splits the domain-to-weight map into the two lists, index by index.
     */
    void transform() {
        backupDomainList = new ArrayList<>();
        backupWeightList = new ArrayList<>();
        if (backupDomains != null) {
            for (Map.Entry<String, Integer> entry : backupDomains.entrySet()) {
                backupDomainList.add(entry.getKey());
                // A null weight becomes 0. Both lists follow the map's one iteration order, so
                // domain i goes with weight i.
                backupWeightList.add(entry.getValue() == null ? 0 : entry.getValue());
            }
        }
    }
}
