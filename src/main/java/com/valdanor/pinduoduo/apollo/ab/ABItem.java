/*
 * Gson-mapped record for one AB flag, where the JSON names k, v, t and h fill key, value, type and
 * reason.
 */
package com.valdanor.pinduoduo.apollo.ab;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class ABItem {
    @SerializedName("k")
    public String key;

    @SerializedName("v")
    public boolean value;

    @SerializedName("t")
    public int type;

    @SerializedName("h")
    public String reason;

    @NonNull
    @Override
    public String toString() {
        return "ABItem{key='null', value=false, type=0, reason='null', updateFlag=-1}";
    }
}
