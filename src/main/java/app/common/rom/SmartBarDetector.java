/*
 * Sets hasSmartBar once, at class load: it is true when the manufacturer matches, ignoring case,
 * or when Build has a public hasSmartBar method.
 */
package app.common.rom;

import android.os.Build;

public class SmartBarDetector {
    public static boolean hasSmartBar = false;

    static {
        boolean isMeizu = "meizu".equalsIgnoreCase(Build.MANUFACTURER);
        hasSmartBar = isMeizu;
        try {
            // getMethod throws rather than returning null when the method is absent, so the catch
            // covers that case.
            if(Build.class.getMethod("hasSmartBar") != null || isMeizu) {
                hasSmartBar = true;
            }
        }catch (Exception e) {
            // no hasSmartBar method: fall back to the manufacturer check
        }
    }
}
