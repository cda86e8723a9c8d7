/*
 * Turns position and buffering events into one progress event, -99019, carrying current position,
 * duration and buffer percent. Position reports arrive in -99099 params, where the buffer position
 * is converted to a percent from 0 to 100 and passed to reportProgress. Event -99016 reports a
 * position equal to the duration. Event -99098 only updates the bufferPercent field. With
 * progressOptEnabled on, lastPosition follows the position carried by -99019 and is zeroed on
 * -99118 and -99007.
 */
package app.player.module;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.media.tronplayer.util.InnerPlayerGreyUtil;

import app.player.session.PlayerHost;
import media.player.param.DefaultParamHolder;
import player.event.BundlePool;

public class ProgressModule extends PlayerModule {


    /**
     * Read once when the class is initialised; later changes to the switch do not reach this
     * field.
     */
    public static final boolean progressOptEnabled = InnerPlayerGreyUtil.enableProgressModuleOpt();

    /**
     * lastPosition changes only when progressOptEnabled is on. bufferPercent is written only by
     * -99098 and stays within 0 to 100.
     */
    public long lastPosition, bufferPercent;

    public ProgressModule(@NonNull PlayerHost player) {
        super(player);
    }

    @Override
    public void onEvent(int event, @Nullable Bundle params) {
        final PlayerHost player = getPlayer();
        if (player == null) {
            return;
        }
        long curPos = 0L, duration = 0L, bfrPercent = 0L;
        switch (event) {
            case -99118:
            case -99007:
                if (progressOptEnabled) {
                    lastPosition = 0L;
                }
                break;
            case -99099: {
                if (params != null) {
                    curPos = params.getLong("last_play_position", 0L);
                    duration = params.getLong("file_can_play_duration", 0L);
                    bfrPercent = params.getLong("buffering_position", 0L);
                    bfrPercent = bfrPercent < 0L ? 0L : bfrPercent;
                    // Example: buffering_position 30000 with duration 120000 gives
                    // 30000*100/120000 = 25. A zero or negative duration yields 0 instead of
                    // dividing.
                    bfrPercent = duration > 0L ? (bfrPercent * 100L / duration) : 0L;
                    bfrPercent = bfrPercent >= 100L ? 100L : bfrPercent;
                    reportProgress(curPos, duration, bfrPercent);
                }
                break;
            }
            case -99098: {
                long bfrPos = 0L;
                if (params != null) {
                    bfrPos = params.getInt("buffering_pos");
                }
                // A negative position is treated as 0, so the percent never goes below zero.
                if (bfrPos < 0) {
                    bfrPos = 0L;
                }
                duration = player.getDuration();
                // Unlike -99099, this percent is only stored in bufferPercent and is not
                // dispatched.
                bfrPercent = duration > 0L ? (bfrPos * 100L / duration) : 0L;
                bufferPercent = bfrPercent >= 100L ? 100L : bfrPercent;
                break;
            }
            case -99019:
                if (progressOptEnabled) {
                    if (params != null) {
                        // -99019 is the same code reportProgress dispatches, so lastPosition takes
                        // the "long_cur_pos" that progress events carry.
                        lastPosition = params.getLong("long_cur_pos");
                    }
                }
                break;
            case -99016: {
                duration = player.getDuration();
                bfrPercent = player.getBufferPercentage();
                if (duration > 0L)
                    reportProgress(duration, duration, bfrPercent);
                break;
            }
        }
    }

    public final void reportProgress(long curPos, long duration, long bfrPercent) {
        PlayerHost host = getPlayer();
        if (host == null) {
            return;
        }
        final DefaultParamHolder paramHolder = (DefaultParamHolder) host.getParam(103);
        boolean hasPrepared = paramHolder.param.getBoolean("bool_has_prepared");
        // Progress is dropped silently unless the state is above zero, "bool_has_prepared" is set
        // and the duration is positive.
        if (host.getState() > 0 && hasPrepared) {
            if (duration <= 0) {
                return;
            }
            Bundle params = BundlePool.obtain();
            params.putLong("long_cur_pos", curPos);
            params.putLong("long_duration", duration);
            params.putLong("long_buffer_percent", bfrPercent);
            dispatchEvent(-99019, params);
        }
    }
}
