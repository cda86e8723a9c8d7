/*
 * Gson-mapped business config that adds URL-suffix lists and a play scenario to the base config.
 * getIjkOptions takes the base options and, for scenario 0, appends a forced mediacodec option.
 * getPlayerCoreProtocol copies play policy, player type and those options into a new
 * PlayerCoreProtocol.
 */
package com.valdanor.pdd_av_foundation.pddplayerkit.protocol;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.valdanor.pdd_av_fundation.pddplayer.protocol.PDDBusinessConfig;
import com.valdanor.pdd_av_fundation.pddplayer.protocol.PDDIJKOption;

import h.l.e.a.e.IjkOptionsConfig;
import h.l.e.a.e.PlayerCoreProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放会话配置，支持按 url 后缀降级
 */
@Keep
public class PDDPlaySessionConfig extends PDDBusinessConfig {
    // 是否使用url后缀降级
    @SerializedName("url_suffix_list")
    public List<String> urlSuffixList;

    @SerializedName("exclude_suffix_list")
    public List<String> excludeSuffixList;

    public int playScenario = 1;

    @Override
    public boolean equals(@Nullable Object obj) {
        // urlSuffixList is compared with ==, so two configs whose suffix lists hold equal strings
        // in different list instances are not equal; excludeSuffixList and playScenario are not
        // compared.
        return obj instanceof PDDPlaySessionConfig
                && this.getPlayerType() == ((PDDPlaySessionConfig) obj).getPlayerType()
                && this.getPlayPolicy() == ((PDDPlaySessionConfig) obj).getPlayPolicy()
                && this.urlSuffixList == ((PDDPlaySessionConfig) obj).getUrlSuffixList();
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public List<String> getExcludeSuffixList() {
        return excludeSuffixList;
    }

    @Override
    public List<PDDIJKOption> getIjkOptions() {
        List<PDDIJKOption> pddIJKOptions = super.getIjkOptions();

        // A new mediacodec option is appended on every call while playScenario is 0, to whatever
        // list the superclass returns, or to a fresh list when that is null.
        if (playScenario == 0) {
            if (pddIJKOptions == null) {
                pddIJKOptions = new ArrayList<>();
            }
            // playScenario 为 0 时强制开启 mediacodec
            pddIJKOptions.add(new PDDIJKOption("mediacodec", 4, (long) 1));
        }

        return pddIJKOptions;
    }

    public int getPlayScenario() {
        return playScenario;
    }

    public PlayerCoreProtocol getPlayerCoreProtocol() {
        PlayerCoreProtocol playerCoreProtocol = new PlayerCoreProtocol();
        playerCoreProtocol.playPolicy = getPlayPolicy();
        playerCoreProtocol.playerType = getPlayerType();

        IjkOptionsConfig ijkOptionsConfig = new IjkOptionsConfig();

        // Options are copied with addAll into the config's own list, so a null result just leaves
        // options unset.
        List<PDDIJKOption> pddIJKOptions = getIjkOptions();
        if (pddIJKOptions != null) {
            if (ijkOptionsConfig.options == null) {
                ijkOptionsConfig.options = new ArrayList<>();
            }
            ijkOptionsConfig.options.addAll(pddIJKOptions);
        }


        playerCoreProtocol.ijkConfig = ijkOptionsConfig;
        return playerCoreProtocol;
    }

    public List<String> getUrlSuffixList() {
        return urlSuffixList;
    }

    /**
     * True only for a non-null, non-empty list; an empty list counts the same as none.
     */
    public boolean isUseUrlDowngrade() {
        return null != urlSuffixList && urlSuffixList.size() > 0;
    }

    public void setExcludeSuffixList(List<String> excludeSuffixList) {
        this.excludeSuffixList = excludeSuffixList;
    }

    public void setPlayScenario(int playScenario) {
        this.playScenario = playScenario;
    }

    public void setUrlSuffixList(List<String> urlSuffixList) {
        this.urlSuffixList = urlSuffixList;
    }

    @NonNull
    @Override
    public String toString() {

        // Goes through getIjkOptions, so with playScenario 0 the printed options include the
        // forced mediacodec entry.
        return "PDDPlaySessionConfig is {\n" +
                "business_id: " + getBusinessId() + "\n" +
                "sub_business_id: " + getSubBusinessId() + "\n" +
                "player_type: " + getPlayerType() + "\n" +
                "play_policy: " + getPlayPolicy() + "\n" +
                "ijk_options: " + getIjkOptions() + "\n" +
                "url_suffix_list: " + getUrlSuffixList() + "\n" +
                "exclude_suffix_list" + getExcludeSuffixList() + "\n" +
                "}";
    }
}
