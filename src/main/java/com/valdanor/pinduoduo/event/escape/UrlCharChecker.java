/*
 * Tests whether a string already looks percent-encoded. Two static 256-bit sets hold the allowed
 * characters and the hex digits; isPercentEncoded walks the string once and needs every character
 * allowed plus at least one well-formed %XX.
 */
package com.valdanor.pinduoduo.event.escape;

import android.text.TextUtils;

import androidx.annotation.RestrictTo;

import java.util.BitSet;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class UrlCharChecker {
    /**
     * allowedChars holds ASCII letters, digits, space and - _ . * + %; hexChars holds digits and
     * uppercase A-F only.
     */
    public static BitSet allowedChars;
    public static BitSet hexChars;

    static {
        allowedChars = new BitSet(256);
        hexChars = new BitSet(256);
        for (int c = 97; c <= 122; c++) {
            allowedChars.set(c);
        }
        for (int c = 65; c <= 90; c++) {
            allowedChars.set(c);
            if (c <= 70)
                hexChars.set(c);
        }
        for (int c = 48; c <= 57; c++) {
            allowedChars.set(c);
            hexChars.set(c);
        }
        allowedChars.set('\u0020');
        allowedChars.set('-');
        allowedChars.set('_');
        allowedChars.set('.');
        allowedChars.set('*');
        allowedChars.set('+');
        allowedChars.set('%');
    }

    /**
     * Empty or null input gives false, and so does a plain string with no escape at all.
     */
    public static final boolean isPercentEncoded(String src) {
        if (TextUtils.isEmpty(src)) {
            return false;
        }
        char[] chars = src.toCharArray();
        boolean allChecked = true;
        boolean hasEscaped = false;
        for (int index = 0; index < chars.length; index++) {
            // Any whitespace gives false here, before the allowed-set lookup, so a space never
            // gets through.
            if (Character.isWhitespace(chars[index])) {
                return false;
            }
            if (!UrlCharChecker.allowedChars.get(chars[index])) {
                return false;
            }
            if (chars[index] == '%') {
                // A % needs two characters after it; e.g. "a%2" fails because index 1 is not below
                // length minus 2, which is 1.
                if ((index < chars.length - 2) && UrlCharChecker.hexChars.get(chars[index + 1]) &&
                        UrlCharChecker.hexChars.get(chars[index + 2])) {
                    hasEscaped = true;
                } else {
                    allChecked = false;
                }
            }
        }
        // A single malformed % rejects the whole string, even when other escapes are valid.
        if (!allChecked) {
            return false;
        }
        return hasEscaped;
    }
}
