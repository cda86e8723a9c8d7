package com.valdanor.pinduoduo.arch.vita.utils;

import android.text.TextUtils;

import java.util.Collection;

/**
 * List helpers.
 */
public final class Lists {

    private Lists() {
    }

    /**
     * Joins the elements with commas, or returns the default for a null or empty collection.
     */
    public static String getStringWithComma(Collection<String> items, String defaultValue) {
        if (items == null || items.isEmpty()) {
            return defaultValue;
        }
        // Example: [a, b] gives "a,b"; commas inside elements are not escaped.
        return TextUtils.join(",", items);
    }
}
