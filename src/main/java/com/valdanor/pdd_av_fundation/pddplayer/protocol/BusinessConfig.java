/*
 * Holds one business's player configuration, read from JSON: business and sub-business ids, a
 * config id, a play policy, and two lists of PlayerOption. coverOptions merges caller options into
 * the first list, replacing entries equal by category and name (PlayerOption.equals) and appending
 * the rest. getTronOptions returns that first list on its own, or a fresh list that joins both
 * lists when a grey flag is on and the second list is non-empty. getOriginalTronOptions always
 * returns the first list itself.
 */
package com.valdanor.pdd_av_fundation.pddplayer.protocol;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.media.tronplayer.util.InnerPlayerGreyUtil;

import java.util.ArrayList;
import java.util.List;

@Keep
public class BusinessConfig {

    @Nullable
    @SerializedName("business_id")
    private String businessId;

    @Nullable
    @SerializedName("sub_business_id")
    private String subBusinessId;

    @SerializedName("config_id")
    private int configID;

    @Nullable
    @SerializedName("ijk_options")
    private List<PlayerOption> tronOptions;

    /**
     * Ignored unless mEnableNewTronOptions is true; getTronOptions then appends it after
     * tronOptions.
     */
    @Nullable
    @SerializedName("tron_options")
    private List<PlayerOption> newTronOptions;

    /**
     * Stays 1 when the JSON has no play_policy key, because the field initializer runs before
     * fields are filled.
     */
    @SerializedName("play_policy")
    private int mPlayPolicy = 1;

    /**
     * Read once, when the object is created, so the flag stays fixed for the life of this config.
     */
    private boolean mEnableNewTronOptions = InnerPlayerGreyUtil.isABWithMemCache(
            "ab_tron_options_0639", false);

    /**
     * Replaces existing options that match by name and category, appends the rest.
     */
    public void coverOptions(@Nullable List<PlayerOption> options) {
        if (options == null) {
            return;
        }
        if (tronOptions == null) {
            // The caller's list is adopted by reference, so later coverOptions calls add to and
            // replace items in that same list.
            setTronOptions(options);
        } else {
            for (PlayerOption option : options) {
                // indexOf matches on category and name only, so values are ignored: an existing
                // (4, "x", 1L) is replaced in place by an incoming (4, "x", 2L). If the input
                // holds the same key twice, the later entry wins.
                int i = tronOptions.indexOf(option);
                if (i >= 0) {
                    tronOptions.set(i, option);
                } else {
                    tronOptions.add(option);
                }
            }
        }
    }


    public String getBusinessId() {
        return businessId;
    }

    public int getConfigID() {
        return configID;
    }

    @Nullable
    public List<PlayerOption> getOriginalTronOptions() {
        return tronOptions;
    }

    public int getPlayPolicy() {
        return mPlayPolicy;
    }

    public String getSubBusinessId() {
        return subBusinessId;
    }

    @Nullable
    public List<PlayerOption> getTronOptions() {
        if (mEnableNewTronOptions
                && newTronOptions != null
                && newTronOptions.size() > 0) {
            // A new list on each call, old options first and new ones after. A key found in both
            // lists appears twice, and edits to the result don't reach either stored list.
            List<PlayerOption> list = new ArrayList<>();
            if (tronOptions != null) {
                list.addAll(tronOptions);
            }
            list.addAll(newTronOptions);
            return list;
        }
        // The stored list itself, which may be null.
        return tronOptions;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setConfigID(int configID) {
        this.configID = configID;
    }

    public void setPlayPolicy(int playPolicy) {
        this.mPlayPolicy = playPolicy;
    }

    public void setSubBusinessId(String subBusinessId) {
        this.subBusinessId = subBusinessId;
    }

    public void setTronOptions(List<PlayerOption> tronOptions) {
        this.tronOptions = tronOptions;
    }
}
