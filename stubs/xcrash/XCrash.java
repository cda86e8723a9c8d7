/*
 * Stand-in for xCrash's XCrash (com.iqiyi.xcrash): the logger that the crash plugin writes its
 * maintenance failures to, sent to the Android log, and what the app's start-up records when it
 * initialises crash capture (once per process).
 */
package xcrash;

import android.util.Log;

public class XCrash {
    public static final Logger logger = new Logger();
    public static boolean initialized;
    public static String appId;
    public static String appVersion;

    public static class Logger {
        public void e(String tag, String msg, Throwable tr) {
            Log.e(tag, msg, tr);
        }
    }
}
