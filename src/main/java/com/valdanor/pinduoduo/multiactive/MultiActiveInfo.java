/*
 * Holds a list of preload business names and renders it as a readable string whose shard fields
 * are fixed empty.
 */
package com.valdanor.pinduoduo.multiactive;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class MultiActiveInfo {
    /**
     * Starts as an empty list, but it is public and nullable, so toString prints null if a caller
     * clears it.
     */
    @Nullable
    public List<String> preLoadBizList = new ArrayList();

    public MultiActiveInfo() {
        new ArrayList();
    }

    // shard key, shard value and biz unit are always empty here
    @Override
    @NonNull
    public String toString() {
        return (new StringBuffer("MultiActiveInfo{")).append("shardKey='").append("").append('\'').append(", shardValue='").append("").append('\'').append(", BizUnit='").append("").append('\'').append(", preLoadBizList='").append(this.preLoadBizList).append('\'').append('}').toString();
    }
}
