/*
 * One player option keyed by category and name, with a long, string or float value (each
 * constructor fills exactly one), plus an optional nested grey option and AB keys read from JSON.
 * Equality uses only category and name, so list lookups treat two options with the same key but
 * different values as one entry.
 */
package com.valdanor.pdd_av_fundation.pddplayer.protocol;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

@Keep
public class PlayerOption {

    public int category;
    @SerializedName("optname")
    public String optName;

    @Nullable
    @SerializedName("longval")
    public Long longVal;

    @Nullable
    @SerializedName("stringval")
    public String stringVal;

    @Nullable
    @SerializedName("floatval")
    public Float floatVal;

    /**
     * Nested option of the same type, read from "grey_option"; toString does not print it.
     */
    @Nullable
    @SerializedName("grey_option")
    public PlayerOption option;

    @Nullable
    @SerializedName("ab_key")
    public String abKey;

    @Nullable
    @SerializedName("ab_3_key")
    public String ab3Key;

    public PlayerOption(String name, int category, Float value) {
        this.optName = name;
        this.category = category;
        this.floatVal = value;
    }

    public PlayerOption(String name, int category, Long value) {
        this.optName = name;
        this.category = category;
        this.longVal = value;
    }

    public PlayerOption(String name, int category, String value) {
        this.optName = name;
        this.category = category;
        this.stringVal = value;

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PlayerOption that = (PlayerOption) o;
        // Values and AB keys are not compared; TextUtils.equals also treats two null names as
        // equal.
        return this.category == that.category && TextUtils.equals(this.optName, that.optName);
    }

    @Override
    public int hashCode() {
        // A null or empty name falls back to the identity hash, so two such options that are equal
        // by category can hash differently.
        if (TextUtils.isEmpty(this.optName)) {
            return super.hashCode();
        }
        // Example: category 4 with name "x" gives 4 + 120 = 124.
        return category + optName.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return new StringBuilder("PlayerOption: ")
                .append("{")
                .append("\ncategory: ")
                .append(category)
                .append("\noptname: ")
                .append(optName)
                .append("\nlongval: ")
                .append(longVal)
                .append("\nstringval: ")
                .append(stringVal)
                .append("\nfloatval: ")
                .append(floatVal)
                .append("\nabKey: ")
                .append(abKey)
                .append("\nab3Key: ")
                .append(ab3Key)
                .append("\n}\n").toString();
    }
}
