/*
 * Mutable set of DNS lookup options with defaults, and @Keep stops code shrinking from removing or
 * renaming the class or its fields.
 */
package com.valdanor.basiccomponent.titan.jni.DataStructure;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.ArrayList;

@Keep
public final class stDnsParams {
    public boolean isIpv6 = false;
    public boolean allowExpired = true;

    public int biz = 1;
    public int localDnsTimeout = 2000;
    public boolean needBan = true;
    public boolean keepOne = true;
    public boolean sortByScore = true;
    public int ipCount_ = 0;
    public int allowSourcetype = -1;


    @NonNull
    public StShardInfo shardInfo = new StShardInfo("", "", "", new ArrayList<>());
}
