package com.valdanor.basiccomponent.cdn.model;

import com.google.gson.annotations.SerializedName;

/**
 * One route rule: rule 0 rewrites a prefix, 1 a host or path, 2 a regex match; scheme 1 forces
 * http and 2 https; the rule is on while its AB key is.
 */
public class RedirectModel {

    @SerializedName("input")
    private String input;

    @SerializedName("output")
    private String output;

    /**
     * Stays 0 when absent, which is neither forced scheme.
     */
    @SerializedName("scheme")
    private int scheme;

    /**
     * Stays 0, the prefix rule, when absent.
     */
    @SerializedName("rule")
    private int rule;

    /**
     * This JSON key is camelCase, unlike the snake_case keys of the other models; it must match
     * the server's key exactly.
     */
    @SerializedName("abKey")
    private String abKey;

    public String getInput() {
        return input;
    }

    public String getOutput() {
        return output;
    }

    public int getScheme() {
        return scheme;
    }

    public int getRule() {
        return rule;
    }

    public String getAbKey() {
        return abKey;
    }
}
