/*
 * Reads the preloader policy number once at class load from the experiment config, falling back to
 * 0 when parsing fails, and logs it. isNativeSelectPolicy compares that number with positions in
 * the PreloaderPolicy enum.
 */
package com.valdanor.pdd_av_foundation.playcontrol.manager;

import com.media.tronplayer.net.PlayerDNSProxy;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import app.shell.ExpConfigShell;

public class PreloaderApi {
    public static long sPreloaderPolicy;
    // how long the preloader skips its free-space check; nothing in the tree sets it
    public static long ignoreSpaceDuration;

    static {
        sPreloaderPolicy = PlayerDNSProxy.parseLong(ExpConfigShell.getInstance().getExpValue("ab_player_preloader_policy_type_6430", "0"), 0L);
        PlayerLogger.i("PreloaderApi", "PreloaderApi", "sPreloaderPolicy is " + sPreloaderPolicy);
    }

    public enum PreloaderPolicy {
        SELECT_DEFAULT,
        SELECT_STREAM_WORKTHREAD,
        SELECT_STREAM_NATIVE,
        SELECT_STREAM_NATIVE_RUNNOBLOCK
    }

    public static boolean isNativeSelectPolicy() {
        // SELECT_STREAM_NATIVE has ordinal 2, so policies 2, 3 and any larger number return true;
        // reordering the enum changes the result.
        return sPreloaderPolicy >= PreloaderPolicy.SELECT_STREAM_NATIVE.ordinal();
    }
}
