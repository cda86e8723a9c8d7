/*
 * Groups an array of StPreLinkShardKeyItem pairs with a shardBizUnit string, and toString lists
 * the array's items through their own toString.
 */
package com.valdanor.basiccomponent.titan.jni.DataStructure;

import androidx.annotation.Keep;

import java.util.Arrays;

@Keep
public class StPreLinkShardInfoItem {
    public StPreLinkShardKeyItem[] stPreLinkShardKeyItemArray;
    /**
     * The empty-string default is replaced by whatever the constructor receives, including null.
     */
    public String shardBizUnit = "";

    public StPreLinkShardInfoItem(StPreLinkShardKeyItem[] stPreLinkShardKeyItemArray, String shardBizUnit) {
        this.stPreLinkShardKeyItemArray = stPreLinkShardKeyItemArray;
        this.shardBizUnit = shardBizUnit;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("StPreLinkShardInfoItem{");
        // A null array prints as null; otherwise Arrays.asList prints each item through its own
        // toString.
        sb.append("stPreLinkShardKeyItemArray=").append(stPreLinkShardKeyItemArray == null ? "null" : Arrays.asList(stPreLinkShardKeyItemArray).toString());
        sb.append(", shardBizUnit='").append(shardBizUnit).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
