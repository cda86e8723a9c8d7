/*
 * Stand-in for the request-signing entry of the maker's native security library (see
 * SecureNative): without the native platform it adds no header.
 */
package com.valdanor.pinduoduo.secure;

import java.util.Map;

public final class SE {
    private SE() {
    }

    public static void as(String passId, String version, String time, String path, byte[] query, byte[] body,
                          boolean isForm, Map<String, String> headers) {
    }
}
