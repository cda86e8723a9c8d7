package com.media.tronplayer;

import android.text.TextUtils;

/**
 * Rewrites video urls for the player.
 */
public class VideoUrlUtils {
    private static final String HTTP = "http://";

    /**
     * The url with https in place of http; other urls are returned as they are.
     */
    public static String getHttpsUrl(String url) {
        if (!TextUtils.isEmpty(url) && url.regionMatches(true, 0, HTTP, 0, HTTP.length())) {
            return "https://" + url.substring(HTTP.length());
        }
        return url;
    }
}
