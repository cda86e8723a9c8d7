/*
 * Sets isMiui once, when the class loads, by reading system properties: the flag becomes true if
 * any of the three queried properties is present.
 */
package app.common.rom;

import android.os.Build;
import android.text.TextUtils;

import com.valdanor.pinduoduo.foundation.util.BuildPropReader;
import com.valdanor.pinduoduo.foundation.util.PddPropertyReader;
import com.valdanor.pinduoduo.foundation.util.PropertyReader;

import java.lang.reflect.Method;

public class MiuiDetector {
    public static boolean isMiui = false;

    static {
        try {
            // Below API level O the BuildPropReader is used, and from O onwards the
            // PddPropertyReader; both are asked for the same keys with null as the default.
            PropertyReader propertyReader =
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? new BuildPropReader(null) : new PddPropertyReader(null);
            String codeVer = propertyReader.getPropertyOrDefault("ro.miui.ui.version.code", null);
            String nameVer = propertyReader.getPropertyOrDefault("ro.miui.ui.version.name", null);
            String global = propertyReader.getPropertyOrDefault("ro.miui.internal.storage", null);
            if (codeVer != null || nameVer != null || global != null) {
                isMiui = true;
            }
        } catch (SecurityException ignored) {
            String versionName = "";
            try {
                Class<?> clazz = Class.forName("android.os.SystemProperties");
                Method m = clazz.getDeclaredMethod("get", String.class);
                versionName = (String) m.invoke(clazz, "ro.miui.ui.version.name");
            } catch (Exception reflectionError) {
                versionName = "";
            }
            isMiui = !TextUtils.isEmpty(versionName);
        }
    }
}
