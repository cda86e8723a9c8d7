package com.valdanor.basiccomponent.cdn.model;

import com.google.gson.annotations.SerializedName;

/**
 * A domain and the free-flow domain that replaces it while free flow is on.
 */
public class FreeFlow {

    /**
     * Either field is null when its key is missing from the JSON.
     */
    @SerializedName("input")
    private String input;

    @SerializedName("output")
    private String output;

    public String getInput() {
        return input;
    }

    public String getOutput() {
        return output;
    }
}
