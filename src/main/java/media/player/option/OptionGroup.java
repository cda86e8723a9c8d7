/*
 * Holds an optional list of player options and a timeout value that defaults to 10000000.
 */
package media.player.option;

import androidx.annotation.Nullable;

import com.valdanor.pdd_av_fundation.pddplayer.protocol.PlayerOption;

import java.util.List;

/**
 * 一组配置的集合
 */
public class OptionGroup {

    @Nullable
    public List<PlayerOption> options;
    public long timeoutUs = 10000000L;

}
