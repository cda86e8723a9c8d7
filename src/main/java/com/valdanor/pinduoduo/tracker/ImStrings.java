/*
 * Gives static access to one lazily created ImStringResolver. getString is synchronized on the
 * class, while getFormattedString is not, and it formats the resolved template with String.format.
 */
package com.valdanor.pinduoduo.tracker;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.marker.Marker;

public class ImStrings {
    public volatile static Marker instance;

    public static Marker getInstance() {
        if (instance == null) {
            synchronized (ImStrings.class) {
                if (instance == null) {
                    instance = new ImStringResolver();
                }
            }
        }
        return instance;
    }

    public static synchronized String getString(int resId) {
        return ((ImStringResolver) getInstance()).getString(resId);
    }

    public static String getFormattedString(int resId, Object... args) {
        String template = ((ImStringResolver) getInstance()).getString(resId);
        try {
            // On a bad format, such as "%d" with the argument "x", the error is logged and the
            // unformatted template is returned.
            return String.format(template, args);
        } catch (Exception e) {
            Logger.e("Pdd.ImString", e);
        }
        return template;
    }
}
