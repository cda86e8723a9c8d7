package com.valdanor.basiccomponent.titan.util;

import androidx.annotation.Nullable;

/**
 * Number parsing of config values: the default when the text is missing or no number.
 */
public final class NumberUtil {
    private NumberUtil() {
    }

    /**
     * The text is trimmed, so " 42 " gives 42. Text outside the int range, such as "3000000000",
     * gives the default.
     */
    public static int parseInt(@Nullable String value, int defaultValue) {
        try {
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parseLong(@Nullable String value, long defaultValue) {
        try {
            return value == null ? defaultValue : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
