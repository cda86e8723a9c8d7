package com.valdanor.pinduoduo.codec;

import android.util.Base64;

/**
 * Base64 without line breaks.
 */
public final class Base64Codec {
    private Base64Codec() {
    }

    public static byte[] decode(String text) {
        // NO_WRAP matches encode below; text that is not Base64 makes decode throw
        // IllegalArgumentException.
        return Base64.decode(text, Base64.NO_WRAP);
    }

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
