package com.android.meco.base.utils;

/**
 * Null-safe string forms for log lines.
 */
public class ObjectUtils {

    /**
     * "null" for null, else the object's own toString.
     */
    public static String toString(Object object) {
        return String.valueOf(object);
    }

    public static String toString(Object object, String nullValue) {
        // Unlike the one-argument form, the caller chooses the text for null.
        return object == null ? nullValue : object.toString();
    }
}
