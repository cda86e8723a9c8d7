/*
 * Holds one business's player session settings, read by Gson through the SerializedName fields,
 * and turns them into option lists for the Tron player. getTronOptions puts built-in options
 * chosen by playScenario ahead of the inherited ones. getPlayerCoreProtocol packs either an
 * experiment-supplied config or this config into a ConfigEntry through getProtocolFromConfig. A
 * separate name-keyed map collects options that callers add from outside. keepBizOption copies
 * that map from one config into another.
 */
package com.valdanor.pdd_av_foundation.pddplayerkit.protocol;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.media.tronplayer.TronMediaPlayer;
import com.valdanor.pdd_av_fundation.pddplayer.protocol.BusinessConfig;
import com.valdanor.pdd_av_fundation.pddplayer.protocol.PlayerOption;

import app.obtedor.util.PapmUtils;
import app.shell.ExpConfigShell;
import app.util.StringHelper;
import media.player.option.ConfigEntry;
import media.player.option.OptionGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Keep
public class PlaySessionConfig extends BusinessConfig {
    private static final String TAG = "PlaySessionConfig";

    /**
     * A non-empty list makes isUseUrlDowngrade return true; equals compares this list by
     * reference.
     */
    @SerializedName("url_suffix_list")
    @Nullable
    private List<String> urlSuffixList;

    @SerializedName("exclude_suffix_list")
    @Nullable
    private List<String> excludeSuffixList;

    /**
     * Suffix of the experiment key; null or empty makes getPlayerCoreProtocol build only from this
     * config.
     */
    @Nullable
    private String configKey;

    /**
     * The default 1 adds no built-in options; 0 and 2 each add seven, which differ only in
     * max_tolreance_lantency (5000 versus 1000).
     */
    private int playScenario = 1;

    /**
     * Keyed by optName, so adding a second option with the same name replaces the first; created
     * lazily by addPlayerOption or keepBizOption.
     */
    public @Nullable
    HashMap<String, PlayerOption> mSessionOptionMap;

    /**
     * Copies the play policy into the entry id and the config's Tron options into a fresh
     * OptionGroup. For a PlaySessionConfig, getTronOptions is the override, so the scenario's
     * built-in options are included. When the config returns null options, the group keeps the
     * default from OptionGroup's constructor.
     */
    private static ConfigEntry getProtocolFromConfig(@NonNull BusinessConfig config) {
        ConfigEntry configEntry = new ConfigEntry();
        configEntry.id = config.getPlayPolicy();
        OptionGroup optionGroup = new OptionGroup();
        List<PlayerOption> playerOptions = config.getTronOptions();
        if (playerOptions != null) {
            // A fresh OptionGroup may carry a null list, so one is created before addAll.
            if (optionGroup.options == null) {
                optionGroup.options = new ArrayList<>();
            }
            optionGroup.options.addAll(playerOptions);
        }
        configEntry.group = optionGroup;
        config.getConfigID();
        return configEntry;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof PlaySessionConfig)) {
            return false;
        }
        if (getPlayPolicy() != ((PlaySessionConfig) obj).getPlayPolicy()) {
            return false;
        }
        return this.urlSuffixList == ((PlaySessionConfig) obj).getUrlSuffixList();
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public List<String> getExcludeSuffixList() {
        return excludeSuffixList;
    }

    public int getPlayScenario() {
        return playScenario;
    }

    public ConfigEntry getPlayerCoreProtocol() {
        // Reads the experiment string under "player_opt." plus the key, for example
        // "player_opt.feed" for key "feed"; a protocol parsed from it is returned, otherwise the
        // returned entry comes from this config alone.
        if (!TextUtils.isEmpty(configKey)) {
            String key = StringHelper.concatTwo("player_opt.", configKey);
            String value = ExpConfigShell.getInstance().getExpString(key, "");
            if (!TextUtils.isEmpty(value)) {
                BusinessConfig dynamicProtocol = PapmUtils.getDynamicProtocol(value, "*", "*");
                if (dynamicProtocol != null) {
                    return getProtocolFromConfig(dynamicProtocol);
                }
            }
        }
        return getProtocolFromConfig(this);
    }

    public List<String> getUrlSuffixList() {
        return urlSuffixList;
    }

    @NonNull
    @Override
    public String toString() {
        return "PlaySessionConfig is {\n"
                + "business_id: " + getBusinessId()
                + "\nsub_business_id: " + getSubBusinessId()
                + "\nplay_policy: " + getPlayPolicy()
                + "\ntron_options: " + getTronOptions()
                + "\nurl_suffix_list: " + getUrlSuffixList()
                + "\nexclude_suffix_list" + getExcludeSuffixList()
                + "\n}";
    }


    /**
     * 增添内置option
     */
    @Override
    public List<PlayerOption> getTronOptions() {
        // A new list is built on each call, so callers may change it without touching this config.
        // Built-in options come first and inherited ones after them.
        ArrayList<PlayerOption> internalOptions = new ArrayList<>();
        // Scenario 0 example: seven options come first, with the playback-rate bounds 1.0 to 1.3,
        // a latency tolerance of 5000, and an adjust interval of 200.
        if (playScenario == 0) {
            internalOptions.add(new PlayerOption("mediacodec", TronMediaPlayer.OPT_CATEGORY_PLAYER, 1L));
            internalOptions.add(new PlayerOption("mediacodec-handle-resolution-change", TronMediaPlayer.OPT_CATEGORY_PLAYER, 1L));
            internalOptions.add(new PlayerOption("mediacodec-hevc", TronMediaPlayer.OPT_CATEGORY_PLAYER, 1L));
            internalOptions.add(new PlayerOption("adjust_playback_rate_min_rate", TronMediaPlayer.OPT_CATEGORY_PLAYER, 1.0f));
            internalOptions.add(new PlayerOption("adjust_playback_rate_max_rate", TronMediaPlayer.OPT_CATEGORY_PLAYER, 1.3f));
            internalOptions.add(new PlayerOption("max_tolreance_lantency", TronMediaPlayer.OPT_CATEGORY_PLAYER, 5_000L));
            internalOptions.add(new PlayerOption("adjust_playback_rate_interval", TronMediaPlayer.OPT_CATEGORY_PLAYER, 200L));
        } else if (playScenario == 2) {
            internalOptions.add(new PlayerOption("mediacodec", TronMediaPlayer.OPT_CATEGORY_PLAYER, 1L));
            internalOptions.add(new PlayerOption("mediacodec-handle-resolution-change", TronMediaPlayer.OPT_CATEGORY_PLAYER, 1L));
            internalOptions.add(new PlayerOption("mediacodec-hevc", TronMediaPlayer.OPT_CATEGORY_PLAYER, 1L));
            internalOptions.add(new PlayerOption("adjust_playback_rate_min_rate", TronMediaPlayer.OPT_CATEGORY_PLAYER, 1.0f));
            internalOptions.add(new PlayerOption("adjust_playback_rate_max_rate", TronMediaPlayer.OPT_CATEGORY_PLAYER, 1.3f));
            internalOptions.add(new PlayerOption("max_tolreance_lantency", TronMediaPlayer.OPT_CATEGORY_PLAYER, 1_000L));
            internalOptions.add(new PlayerOption("adjust_playback_rate_interval", TronMediaPlayer.OPT_CATEGORY_PLAYER, 200L));
        }

        // A null or empty inherited list adds nothing. For instance, scenario 1 with no Tron
        // options yields an empty list, not null.
        List<PlayerOption> options = super.getTronOptions();
        if (options != null && options.size() > 0) {
            internalOptions.addAll(options);
        }
        return internalOptions;
    }

    /**
     * Stores the option under its optName, overwriting any earlier one with that name. A null
     * argument throws NullPointerException when optName is read.
     */
    public void addPlayerOption(PlayerOption playerOption) {
        if (mSessionOptionMap == null) {
            mSessionOptionMap = new HashMap<>();
        }
        mSessionOptionMap.put(playerOption.optName, playerOption);
    }


    /**
     * 获取外层放入的option
     *
     */
    @Nullable
    public List<PlayerOption> getOutPlayerOption() {
        // Null until the map is created; afterwards it returns a copy of the values in HashMap
        // iteration order, not insertion order.
        if (mSessionOptionMap == null) {
            return null;
        }
        return new ArrayList<>(mSessionOptionMap.values());
    }

    /**
     * Creates the map even when config is null. Entries from config overwrite same-named ones
     * already held here.
     */
    public void keepBizOption(PlaySessionConfig config) {
        if (mSessionOptionMap == null) {
            mSessionOptionMap = new HashMap<>();
        }
        if (config != null && config.mSessionOptionMap != null) {
            mSessionOptionMap.putAll(config.mSessionOptionMap);
        }
    }

    /**
     * Empties the map but keeps it, so getOutPlayerOption then returns an empty list rather than
     * null.
     */
    public void clearPlayerOption() {
        if (mSessionOptionMap != null) {
            mSessionOptionMap.clear();
        }
    }

    public boolean isUseUrlDowngrade() {
        // For example, ["_h265"] gives true, while null or an empty list gives false.
        return urlSuffixList != null && urlSuffixList.size() > 0;
    }

    public void setUrlSuffixList(List<String> urlSuffixList) {
        this.urlSuffixList = urlSuffixList;
    }

    public void setExcludeSuffixList(List<String> excludeSuffixList) {
        this.excludeSuffixList = excludeSuffixList;
    }

    public void setPlayScenario(int playScenario) {
        this.playScenario = playScenario;
    }

    /**
     * @param configKey expKey
     */
    public void setConfigKey(String configKey) {
        this.configKey = configKey;
    }

    public boolean isLatencyOption(String opt) {
        // True for exactly the four rate-adjustment names that scenarios 0 and 2 add; a null opt
        // gives false.
        return TextUtils.equals(opt, "adjust_playback_rate_min_rate") ||
                TextUtils.equals(opt, "adjust_playback_rate_max_rate") ||
                TextUtils.equals(opt, "max_tolreance_lantency") ||
                TextUtils.equals(opt, "adjust_playback_rate_interval");
    }
}
