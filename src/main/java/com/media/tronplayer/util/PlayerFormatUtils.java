/*
 * Tells whether a URI string names an HLS playlist by checking that its URL path ends with
 * ".m3u8". Empty input or text that java.net.URL rejects gives false, and a rejected URL is
 * logged.
 */
package com.media.tronplayer.util;

import android.text.TextUtils;

import app.shell.LoggerService;
import app.shell.LoggerShell;

import java.net.MalformedURLException;
import java.net.URL;

public class PlayerFormatUtils {

    private static final String TAG = "PlayerFormatUtils";

    public static boolean isHLS(String uri) {

        if (!TextUtils.isEmpty(uri)) {
            try {
                // Only the path is tested, so a query after it does not matter. The match is
                // case-sensitive, so ".M3U8" gives false.
                return new URL(uri).getPath().endsWith(".m3u8");
            } catch (MalformedURLException e) {
                LoggerShell logger = LoggerShell.getInstance();
                String stringBuilder = "Exception check m3u8: " + uri;
                logger.ensureService();
                LoggerService loggerService = logger.service;
                if (loggerService != null) {
                    loggerService.i(TAG, stringBuilder);
                } else {
                    logger.reportMissingImpl();
                }
                return false;
            }
        } else {
            return false;
        }
    }
}
