package com.valdanor.pinduoduo.network_exp;

import com.google.gson.Gson;

/**
 * The network-optimisation experiments a request ran under; it travels between processes as JSON.
 */
public class NetworkOptExpModel {
    /**
     * One Gson is shared by all calls; Gson instances are thread-safe.
     */
    private static final Gson GSON = new Gson();

    /** The model of the JSON, or null when the JSON can't be read. */
    public static NetworkOptExpModel toNetworkOptExpModel(String json) {
        try {
            return GSON.fromJson(json, NetworkOptExpModel.class);
        } catch (RuntimeException e) {
            // Malformed JSON throws JsonSyntaxException, a RuntimeException, so callers need only
            // a null check.
            return null;
        }
    }

    public static String toJsonStr(NetworkOptExpModel model) {
        return GSON.toJson(model);
    }

    @Override
    public String toString() {
        return "NetworkOptExpModel{}";
    }
}
