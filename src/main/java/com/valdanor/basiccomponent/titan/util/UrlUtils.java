/*
 * URL helpers built on android.net.Uri. They pull out the host or a path that always starts with
 * '/' when present, and check a path against exact names and "{0}" templates. The template check
 * is the same logic as in TitanUtil, but any exception inside it makes it return false.
 */
package com.valdanor.basiccomponent.titan.util;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {
    private final static String TAG = "UrlUtils";

    public static String getHostFromUrl(@NonNull String url) {
        Uri myUri = Uri.parse(url);
        if (myUri == null) {
            Logger.e(TAG, "url:%s parse null", url);
            return "";
        }
        // Uri.getHost returns null when the text has no authority part, such as a relative path,
        // so callers can get null as well as "".
        return myUri.getHost();
    }


    public static String getPathFromUrl(@NonNull String url) {
        try {
            Uri myUri = Uri.parse(url);
            if (myUri == null) {
                Logger.e(TAG, "url:%s parse null", url);
                return "";
            }
            String path = myUri.getPath();
            // A relative path such as "api/list" becomes "/api/list". A null path stays null, and
            // any error thrown while parsing gives "".
            if (path != null && !path.startsWith("/")) {
                path = "/" + path;
            }
            return path;
        } catch (Throwable tr) {
            Logger.e(TAG, "getPathFromUrl e:%s", tr.getMessage());
        }
        return "";
    }

    public static boolean isApiMatch(String input, List<String> patternList) {
        try {
            if (TextUtils.isEmpty(input)) {
                return false;
            }

            if (patternList == null || patternList.isEmpty()) {
                return false;
            }

            if (patternList.contains(input)) {
                return true;
            } else {
                for (String pattern : patternList) {
                    if (pattern.contains("{0}")) {
                        int zeroIndex = pattern.indexOf('{');
                        if (zeroIndex == -1) {
                            Logger.e(TAG, "parse pattern error， pattern:%s", pattern);
                            continue;
                        }

                        String prefix = pattern.substring(0, zeroIndex);
                        if (input.startsWith(prefix)) {
                            // Every "{0}" stands for one or more characters other than '/'. An
                            // invalid resulting regex throws inside the try and ends the call with
                            // false instead of reaching the caller.
                            String newPattern = "^" + pattern.replace("{0}", "([^/]+?)") + "$";
                            Pattern p = Pattern.compile(newPattern);
                            Matcher matcher = p.matcher(input);
                            if (matcher.matches()) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
        return false;
    }
}
