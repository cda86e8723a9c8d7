/*
 * Stand-in for xCrash's NativeHandler (com.iqiyi.xcrash), which the served library keeps private.
 * Native crash and ANR capture runs in xCrash's native library, which has no build for this
 * machine: initialize captures nothing and answers that the library could not be loaded.
 */
package xcrash;

import android.content.Context;

public class NativeHandler {
    public static final NativeHandler instance = new NativeHandler();

    /** The answer of initialize when the native library can't be loaded. */
    public static final int LOAD_LIBRARY_FAILED = -2;

    /** Takes the app, its log folder and the capture options; returns 0 once capture runs. */
    public int initialize(Context context, Object libLoader, String appId, String appVersion, String logDir,
                          Object... options) {
        return LOAD_LIBRARY_FAILED;
    }
}
