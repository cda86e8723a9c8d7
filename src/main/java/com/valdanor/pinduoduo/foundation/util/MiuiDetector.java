/*
 * Sets isMiui once, at class load: it is true if any of three MIUI keys has a non-empty value.
 * Below Android O the values come from cached build.prop; on later versions they come from
 * PddSystemProperties.
 */
package com.valdanor.pinduoduo.foundation.util;

import android.os.Build;
import android.text.TextUtils;

public class MiuiDetector {
    public static boolean isMiui;

    static {
        PropertyReader propertyReader;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Passing null selects the EmptyArg constructor.
            propertyReader = new BuildPropReader(null);
        } else {
            propertyReader = new PddPropertyReader(null);
        }

        isMiui = !TextUtils.isEmpty(propertyReader.getProperty("ro.miui.ui.version.code"))
                || !TextUtils.isEmpty(propertyReader.getProperty("ro.miui.ui.version.name"))
                || !TextUtils.isEmpty(propertyReader.getProperty("ro.miui.internal.storage"));
    }
}
