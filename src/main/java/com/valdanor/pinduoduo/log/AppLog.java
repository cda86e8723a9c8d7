/*
 * Writes info lines through Log.i and runs String.format only when arguments are given, so a bare
 * message containing % is logged as written.
 */
package com.valdanor.pinduoduo.log;

import android.util.Log;

public class AppLog {
    public static LogSink sink = new LogSink() {

    };

    public interface LogSink {
    }

    public static void info(String tag, String msg, Object... args) {
        if(args.length > 0) {
            msg = String.format(msg, args);
        }
        Log.i(tag, msg);
    }
}
