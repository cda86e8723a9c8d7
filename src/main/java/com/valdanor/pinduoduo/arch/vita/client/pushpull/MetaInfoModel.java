/*
 * Holds one snapshot of pulled component metadata: the abandoned component names, the server
 * components keyed by name, the time of the pull and its user_seq. The constructor copies both
 * collections, while getAbandonList and getCompIdCompInfoMap return the internal ones rather than
 * copies. The list getters build new lists from the map's values.
 */
package com.valdanor.pinduoduo.arch.vita.client.pushpull;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.client.UpdateComp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetaInfoModel {

    private static final String TAG = "Vita.PullPush.MetaInfoModel";

    @NonNull
    private List<String> abandonList;

    @NonNull
    private Map<String, V3RespCompInfo> compIdCompInfoMap;

    /**
     * Milliseconds compared with System.currentTimeMillis to expire the model after a day.
     */
    private long lastPullTime;

    /**
     * Sequence number that incoming pushes are checked against; zero marks the model as unusable.
     */
    private long userSeq;

    public MetaInfoModel(@NonNull List<String> abandonComps, @NonNull Map<String, V3RespCompInfo> compIds, long lastPullTime, long userSeq) {
        this.abandonList = new ArrayList<>(abandonComps);
        this.compIdCompInfoMap = new HashMap<>(compIds);
        this.lastPullTime = lastPullTime;
        this.userSeq = userSeq;
    }

    @NonNull
    public List<String> getAbandonList() {
        return abandonList;
    }

    @NonNull
    public List<V3RespCompInfo> getAllCompList() {
        return new ArrayList<>(compIdCompInfoMap.values());
    }

    /**
     * Keeps only components flagged autoUpgrade; this is the set that a query reports.
     */
    @NonNull
    public List<V3RespCompInfo> getAutoUpgradeList() {
        ArrayList<V3RespCompInfo> list = new ArrayList<>();
        for (V3RespCompInfo comp : compIdCompInfoMap.values()) {
            if (comp.autoUpgrade) {
                list.add(comp);
            }
        }
        return list;
    }

    public @NonNull Map<String, V3RespCompInfo> getCompIdCompInfoMap() {
        return compIdCompInfoMap;
    }

    /**
     * Follows the order of the request; names missing from the map are logged and skipped, and
     * invalid entries are dropped silently, so a shorter result than the input tells the fetch
     * path that it must pull.
     */
    @NonNull
    public List<V3RespCompInfo> getCompList(List<UpdateComp> compIds) {
        ArrayList<V3RespCompInfo> list = new ArrayList<>();
        for (UpdateComp comp : compIds) {
            V3RespCompInfo info = compIdCompInfoMap.get(comp.name);
            if (info == null) {
                Logger.i(TAG, "can not found comp : %s", comp.name);
                continue;
            }
            if (info.isValid()) {
                list.add(info);
            }
        }
        return list;
    }

    public long getLastPullTime() {
        return lastPullTime;
    }

    public long getUserSeq() {
        return userSeq;
    }

}
