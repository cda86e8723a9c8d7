/*
 * Room entity holding per-component, per-version access statistics: a running total and a bounded
 * list of recent access timestamps. Each recordAccess call increments the total and appends the
 * current time, then trims the oldest entries so the list keeps at most 20 items. The list is
 * persisted through StringListConverter.
 */
package com.valdanor.pinduoduo.arch.vita.database.access;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.TypeConverters;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.database.StringListConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * 组件访问信息
 */
@Keep
@Entity(primaryKeys = {"comp_id", "version"})
@TypeConverters(StringListConverter.class)
public class VitaAccessInfo {

    private static final String TAG = "VitaAccessInfo";

    // Upper bound on accessHistory entries, compared against size() in recordAccess.
    private static final long HISTORY_SIZE = 20L;

    /**
     * 组件id
     */
    @NonNull
    @ColumnInfo(name = "comp_id")
    public String compId;

    /**
     * 组件版本号
     */
    @NonNull
    @ColumnInfo(name = "version")
    public String version;

    /**
     * 总访问次数
     */
    @ColumnInfo(name = "access_count")
    public long accessCount = 0;

    /**
     * 访问历史记录
     */
    @NonNull
    @ColumnInfo(name = "access_history")
    public List<String> accessHistory = new ArrayList<>();

    /**
     * 构造函数
     *
     * @param compId  组件id
     * @param version 组件版本号
     */
    @Ignore
    public VitaAccessInfo(@NonNull String compId, @NonNull String version) {
        this(compId, version, 0L, new ArrayList<>());
    }

    // Room can build rows through this constructor because the two-argument one is marked @Ignore;
    // the list is stored as passed, not copied.
    public VitaAccessInfo(@NonNull String compId, @NonNull String version, long accessCount, @NonNull List<String> accessHistory) {
        this.compId = compId;
        this.version = version;
        this.accessCount = accessCount;
        this.accessHistory = accessHistory;
    }

    /**
     * 记录本次访问心跳
     */
    public void recordAccess() {
        Logger.i(TAG, "record access, compId : %s, version : %s", compId, version);
        accessCount++;
        // Timestamps are wall-clock milliseconds stored as decimal strings, with the oldest first.
        long time = System.currentTimeMillis();
        accessHistory.add(String.valueOf(time));
        // Entries are dropped from the front so the newest survive; e.g. with 20 entries, adding
        // one makes 21 and one pass removes index 0, leaving 20. A loop rather than a single
        // remove also shrinks a longer list loaded from the database.
        while (accessHistory.size() > HISTORY_SIZE) {
            accessHistory.remove(0);
        }
    }

    @Override
    public String toString() {
        return "VitaAccessInfo{" +
                "compId='" + compId + '\'' +
                ", version='" + version + '\'' +
                ", accessCount=" + accessCount +
                ", accessHistory=" + accessHistory +
                '}';
    }
}
