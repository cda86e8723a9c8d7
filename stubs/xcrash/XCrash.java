/*
 * Stand-in for xCrash's XCrash (com.iqiyi.xcrash): only the logger that the crash plugin writes
 * its maintenance failures to, sent to the Android log.
 */
package xcrash;

import android.util.Log;

public class XCrash {
    public static final Logger logger = new Logger();

    public static class Logger {
        public void e(String tag, String msg, Throwable tr) {
            Log.e(tag, msg, tr);
        }
    }
}
