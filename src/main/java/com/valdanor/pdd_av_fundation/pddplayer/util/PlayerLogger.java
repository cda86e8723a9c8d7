package com.valdanor.pdd_av_fundation.pddplayer.util;

import com.valdanor.core.log.Logger;

/**
 * The player's log: lines go to the app's {@link Logger} with the player tag, and with the id of
 * the player instance in front of the message.
 */
public final class PlayerLogger {
    private PlayerLogger() {
    }

    public static void i(String tag, String id, String msg) {
        // No space follows the bracket; id "p1" and message "start" give "[p1]start". The string
        // overload is used, so no format is applied.
        Logger.i(tag, "[" + id + "]" + msg);
    }

    public static void i(String tag, String msg) {
        Logger.i(tag, msg);
    }

    public static void d(String tag, String id, String msg) {
        Logger.d(tag, "[" + id + "]" + msg);
    }

    public static void w(String tag, String id, String msg) {
        Logger.w(tag, "[" + id + "]" + msg);
    }

    public static void e(String tag, String id, String msg) {
        Logger.e(tag, "[" + id + "]" + msg);
    }
}
