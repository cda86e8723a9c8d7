package com.valdanor.basiccomponent.cdn.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A domain and the vendor (preheat) domains that share its traffic by weight.
 */
public class CdnFirm {

    @SerializedName("domain")
    private String domain;

    @SerializedName("preheat_domains")
    private Map<String, Integer> preheatDomains;

    /**
     * transient keeps the derived lists out of Gson, which fills only the map; they stay null
     * until transform runs.
     */
    private transient List<String> cdnFirmDomainList;

    private transient List<Integer> cdnFirmWeightList;

    public String getDomain() {
        return domain;
    }

    public List<String> getCdnFirmDomainList() {
        return cdnFirmDomainList;
    }

    public List<Integer> getCdnFirmWeightList() {
        return cdnFirmWeightList;
    }

    /**
     * Splits the domain-to-weight map into the two lists, index by index.
     */
    void transform() {
        cdnFirmDomainList = new ArrayList<>();
        cdnFirmWeightList = new ArrayList<>();
        if (preheatDomains != null) {
            for (Map.Entry<String, Integer> entry : preheatDomains.entrySet()) {
                cdnFirmDomainList.add(entry.getKey());
                // A null weight becomes 0. Both lists follow the map's one iteration order, so
                // domain i goes with weight i.
                cdnFirmWeightList.add(entry.getValue() == null ? 0 : entry.getValue());
            }
        }
    }
}
