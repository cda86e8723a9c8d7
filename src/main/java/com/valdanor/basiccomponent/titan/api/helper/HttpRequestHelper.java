/*
 * Holds a global API switch and the status code that marks a long-link redirect retry.
 */
package com.valdanor.basiccomponent.titan.api.helper;

public class HttpRequestHelper {
    public static final String TAG = "HttpRequestHelper";

    public static final int LongLinkRedirectCode = 802;
    public static boolean globalApiEnable = true;

    public static void init() {
        globalApiEnable = true;
    }

    /**
     * True only when statusCode equals LongLinkRedirectCode, 802.
     */
    public static boolean checkLongLinkRedirectRetry(int statusCode, String requestId) {
        return statusCode == LongLinkRedirectCode;
    }
}
