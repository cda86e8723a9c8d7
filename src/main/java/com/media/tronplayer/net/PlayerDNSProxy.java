package com.media.tronplayer.net;

import com.valdanor.basiccomponent.titan.util.NumberUtil;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.media.tronplayer.util.InnerPlayerGreyUtil;
import com.valdanor.core.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetAddress;

import app.shell.ExpConfigShell;

/**
 * The player core's name service: the core asks it, through bundles, for the addresses of a video
 * host, whether the network hijacks requests, and which hosts may follow a 302; the player's Java
 * side asks it whether IPv6 may be used.
 */
public class PlayerDNSProxy {
    private static final String TAG = "PlayerDNSProxy";

    /**
     * Resolves the host of the url under "file_name" and puts its addresses under "direct_ip" as a
     * comma separated list; returns how many were found, 0 when none (or no url).
     */
    public static int getDirectIP(@Nullable Bundle args) {
        // A null bundle, a missing url or a url with no host all give 0 without any lookup.
        String host = args == null ? null : hostOf(args.getString("file_name"));
        if (TextUtils.isEmpty(host)) {
            return 0;
        }
        StringBuilder ips = new StringBuilder();
        int count = 0;
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                // A 16-byte address is IPv6; those are skipped unless IPv6 is enabled.
                boolean v6 = address.getAddress().length == 16;
                if (v6 && !isEnableIPV6()) {
                    continue;
                }
                if (count++ > 0) {
                    ips.append(',');
                }
                ips.append(address.getHostAddress());
            }
        } catch (Exception e) {
            // getAllByName throws before any address is counted, so a failed lookup returns 0.
            Logger.w(TAG, "getDirectIP " + host + " failed: " + e.getMessage());
        }
        // args is non-null here, since a null bundle already returned 0; direct_ip is left
        // untouched when nothing was found.
        if (count > 0) {
            args.putString("direct_ip", ips.toString());
        }
        return count;
    }

    /**
     * Tells the core whether the current network was seen to hijack requests ("is_hijacked").
     */
    public static void getHijackInfo(@Nullable Bundle args) {
        if (args != null) {
            args.putBoolean("is_hijacked", PlayerNetManager.getInstance().isCurrentNetworkisHijacked());
        }
    }

    /**
     * Tells the core whether the host under "host" is on the 302 white list ("is_white_host").
     */
    public static void is302WhiteHost(@Nullable Bundle args) {
        if (args != null) {
            // A missing host gives false; see isHostHit for the match rules.
            args.putBoolean("is_white_host", isHostHit(args.getString("host"), "hijack_302_cfg", "white_list"));
        }
    }

    /**
     * Puts the configured CDN speed limit ("speed_limit_info", empty when none).
     */
    public static void getSpeedLimitInfo(@Nullable Bundle data) {
        if (data != null) {
            data.putString("speed_limit_info",
                    ExpConfigShell.getInstance().getExpValue("player_net.cdn_speed_limit_info", ""));
        }
    }

    /**
     * Whether the host is listed in the JSON config under configKey, in its array listName.
     */
    public static boolean isHostHit(@Nullable String host, String configKey, String listName) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        String config = ExpConfigShell.getInstance().getExpValue(configKey, "");
        if (TextUtils.isEmpty(config)) {
            return false;
        }
        try {
            // Malformed JSON or a missing or non-array list counts as no hit.
            JSONArray hosts = new JSONObject(config).optJSONArray(listName);
            for (int i = 0; hosts != null && i < hosts.length(); i++) {
                // The match is exact and case-sensitive, with no subdomain or wildcard matching.
                if (host.equals(hosts.optString(i))) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.w(TAG, "bad config " + configKey + ": " + e.getMessage());
        }
        return false;
    }

    public static boolean isEnableIPV6() {
        // IPv6 needs both the experiment flag and no ban from the network manager.
        return InnerPlayerGreyUtil.isABWithMemCache("ab_player_enable_ipv6", false)
                && !PlayerNetManager.getInstance().isForbidIPV6();
    }

    public static boolean isUseIPV6OnWifi() {
        return InnerPlayerGreyUtil.isABWithMemCache("ab_player_use_ipv6_on_wifi", false);
    }

    public static long parseLong(@Nullable String value, long defaultValue) {
        return NumberUtil.parseLong(value, defaultValue);
    }

    @Nullable
    private static String hostOf(@Nullable String url) {
        return TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
    }
}
