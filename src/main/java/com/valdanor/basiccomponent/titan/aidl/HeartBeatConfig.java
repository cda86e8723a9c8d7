package com.valdanor.basiccomponent.titan.aidl;

import androidx.annotation.Nullable;

import com.valdanor.basiccomponent.titan.jni.DataStructure.StHeartbeatConfig;

import java.util.HashMap;

/**
 * Heartbeat intervals: the default foreground and background ones (-1 for the link's own) and
 * those of each link type.
 */
public class HeartBeatConfig {
    public final int fgInterval;
    public final int bgInterval;
    /**
     * Unlike the two intervals, the map is not final and may be null.
     */
    @Nullable
    public HashMap<Integer, StHeartbeatConfig> heartbeatIntervaleMaps;

    public HeartBeatConfig(int fgInterval, int bgInterval, @Nullable HashMap<Integer, StHeartbeatConfig> heartbeatIntervaleMaps) {
        this.fgInterval = fgInterval;
        this.bgInterval = bgInterval;
        this.heartbeatIntervaleMaps = heartbeatIntervaleMaps;
    }
}
