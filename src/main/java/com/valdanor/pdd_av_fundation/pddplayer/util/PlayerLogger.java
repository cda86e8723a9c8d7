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
        Logger.i(tag, "[" + id + "]" + msg);
    }
}
