/*
 * Describes one shard by three strings, shardKey, shardValue and shardBizUnit, plus a
 * preLoadBizList of strings. equals and hashCode use only the three strings, so the list never
 * affects equality or hashing.
 */
package com.valdanor.basiccomponent.titan.jni.DataStructure;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

@Keep
public class StShardInfo {
    /**
     * Shard分集键
     */
    public String shardKey = "";
    /**
     * Shard分集值
     */
    public String shardValue = "";
    /**
     * shard分集BizUnit
     */
    public String shardBizUnit = "";

    @Nullable
    public List<String> preLoadBizList = new ArrayList<>();

    /**
     * The three string defaults give way to the arguments, even null ones, while a null
     * preLoadBizList is replaced with a new empty list, so a newly constructed object always
     * starts with a non-null list.
     */
    public StShardInfo(String shardKey, String shardValue, String shardBizUnit, List<String> preLoadBizList) {
        this.shardKey = shardKey;
        this.shardValue = shardValue;
        this.shardBizUnit = shardBizUnit;
        this.preLoadBizList = preLoadBizList == null ? new ArrayList<>() : preLoadBizList;
    }

    /**
     * Two infos with the same three strings are equal even when their preLoadBizList contents
     * differ, and a null string equals only another null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        StShardInfo that = (StShardInfo) o;

        if (shardKey != null ? !shardKey.equals(that.shardKey) : that.shardKey != null)
            return false;
        if (shardValue != null ? !shardValue.equals(that.shardValue) : that.shardValue != null)
            return false;
        return shardBizUnit != null ? shardBizUnit.equals(that.shardBizUnit) : that.shardBizUnit == null;
    }

    /**
     * Like equals, this uses only shardKey, shardValue and shardBizUnit, so equal infos hash alike.
     */
    @Override
    public int hashCode() {
        int result = shardKey != null ? shardKey.hashCode() : 0;
        result = 31 * result + (shardValue != null ? shardValue.hashCode() : 0);
        result = 31 * result + (shardBizUnit != null ? shardBizUnit.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("StShardInfo{");
        sb.append("shardKey='").append(shardKey).append('\'');
        sb.append(", shardValue='").append(shardValue).append('\'');
        sb.append(", shardBizunit='").append(shardBizUnit).append('\'');
        // The list is printed inside quotes, for example preLoadBizList='[a, b]', and an empty
        // list prints as '[]'.
        sb.append(", preLoadBizList='").append(preLoadBizList).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
