package com.valdanor.basiccomponent.cdn.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * IPs that serve a domain (match type 0) or every domain matching a pattern (match type 1).
 */
public class IpDowngradeAddress {

    @SerializedName("domain")
    private String domain;

    /**
     * Stays 0, the exact-domain match, when the JSON leaves it out.
     */
    @SerializedName("match_type")
    private int matchType;

    /**
     * Null, not empty, when the key is missing.
     */
    @SerializedName("ip_list")
    private List<String> ipList;

    public String getDomain() {
        return domain;
    }

    public int getMatchType() {
        return matchType;
    }

    public List<String> getIpList() {
        return ipList;
    }
}
