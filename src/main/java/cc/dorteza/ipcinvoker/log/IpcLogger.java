/*
 * Static logging front end over android.util.Log. Each level method forwards to println, so
 * logDebug never reaches logcat, because DEBUG ranks below INFO.
 */
package cc.dorteza.ipcinvoker.log;

import android.util.Log;

public class IpcLogger {

    public static void logInfo(String tag, String format, Object... args) {
        println(Log.INFO, tag, format, args);
    }

    public static void logWarning(String tag, String format, Object... args) {
        println(Log.WARN, tag, format, args);
    }

    public static void logError(String tag, String format, Object... args) {
        println(Log.ERROR, tag, format, args);
    }

    public static void logDebug(String tag, String format, Object... args) {
        println(Log.DEBUG, tag, format, args);
    }

    // messages below INFO are dropped without being formatted
    public static void println(int priority, String tag, String format, Object... args) {
        // For example, WARN and ERROR pass this check, while DEBUG and VERBOSE skip String.format
        // entirely.
        if (priority >= Log.INFO) {
            Log.println(priority, tag, String.format(format, args));
        }
    }
}
