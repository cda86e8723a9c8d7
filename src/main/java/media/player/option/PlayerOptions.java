/*
 * Builds player-category option objects. One method gives the enable_av_data_output switch. The
 * other gives a pair of HEVC decoder switches, and an experiment flag read once at class load
 * decides whether the second entry is included.
 */
package media.player.option;

import com.media.tronplayer.TronMediaPlayer;
import com.media.tronplayer.util.InnerPlayerGreyUtil;
import com.valdanor.pdd_av_fundation.pddplayer.protocol.PlayerOption;

import java.util.ArrayList;
import java.util.List;

public class PlayerOptions {
    public static PlayerOption createAvDataOutputOption(boolean flag) {
        return new PlayerOption("enable_av_data_output",
                TronMediaPlayer.OPT_CATEGORY_PLAYER,
                Long.valueOf(flag ? 1L : 0L));
    }

    /**
     * Evaluated once during class initialisation with false as the default, and read by
     * createHevcOptions on every call.
     */
    public static boolean removeForceHw = InnerPlayerGreyUtil.isABWithMemCache("ab_remove_force_hw_0654", false);

    /**
     * Both branches use the same option names, with value 1 when valid and 0 otherwise, in a new
     * list each call. For example, valid=false with removeForceHw false gives mediacodec-hevc=0
     * and mediacodec-hevc-forcehw=0, while removeForceHw true leaves only the first entry.
     */
    public static List<PlayerOption> createHevcOptions(boolean valid) {
        if (valid) {
            List<PlayerOption> options = new ArrayList<>();
            options.add(new PlayerOption("mediacodec-hevc", TronMediaPlayer.OPT_CATEGORY_PLAYER, Long.valueOf(1L)));
            if (!removeForceHw) {
                options.add(new PlayerOption("mediacodec-hevc-forcehw", TronMediaPlayer.OPT_CATEGORY_PLAYER, Long.valueOf(1L)));
            }
            return options;
        } else {
            List<PlayerOption> options = new ArrayList<>();
            options.add(new PlayerOption("mediacodec-hevc", TronMediaPlayer.OPT_CATEGORY_PLAYER, Long.valueOf(0L)));
            if (!removeForceHw) {
                options.add(new PlayerOption("mediacodec-hevc-forcehw", TronMediaPlayer.OPT_CATEGORY_PLAYER, Long.valueOf(0L)));
            }
            return options;
        }
    }
}
