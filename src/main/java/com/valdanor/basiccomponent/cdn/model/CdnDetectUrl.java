package com.valdanor.basiccomponent.cdn.model;

import com.google.gson.annotations.SerializedName;

/**
 * How a banned domain is probed: detect scheme 1 is https, the path is fetched from the domain.
 */
public class CdnDetectUrl {

    /**
     * Plain Gson model; fields are filled by JSON name, and absent ones keep 0 or null.
     */
    @SerializedName("domain")
    private String domain;

    @SerializedName("match_type")
    private int matchType;

    @SerializedName("detect_scheme")
    private int detectScheme;

    @SerializedName("detect_path")
    private String detectPath;

    public String getDomain() {
        return domain;
    }

    public int getMatchType() {
        return matchType;
    }

    public int getDetectScheme() {
        return detectScheme;
    }

    public String getDetectPath() {
        return detectPath;
    }
}
