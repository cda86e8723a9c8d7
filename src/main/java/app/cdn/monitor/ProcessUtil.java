package app.cdn.monitor;

import android.text.TextUtils;

/**
 * The process tag that CDN reports carry: "main" for the app's own process, the suffix after the
 * last colon for the others ("com.a.b:push" gives "push").
 */
public final class ProcessUtil {

    /**
     * Process-wide; null until the first finished report computes it, "empty" when no process name
     * could be found.
     */
    public static volatile String customProcessName;

    private ProcessUtil() {
    }

    /**
     * Null or "" gives "empty". A name ending in a colon gives "", not "main": "com.a.b:" yields
     * "".
     */
    public static String toCustomProcessName(String fullName) {
        if (TextUtils.isEmpty(fullName)) {
            return "empty";
        }
        int colon = fullName.lastIndexOf(':');
        return colon < 0 ? "main" : fullName.substring(colon + 1);
    }
}
