package com.valdanor.pinduoduo.arch.vita.database.version;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;

/**
 * One row of the version log: a component version and the operation that installed or removed it.
 */
@Keep
@Entity
public class VitaVersionInfo {

    /**
     * 0 means unset: Room assigns the next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public long id;

    @NonNull
    @ColumnInfo(name = "comp_id")
    public String compId;

    @NonNull
    @ColumnInfo(name = "version")
    public String version;

    @ColumnInfo(name = "time")
    public long time;

    @NonNull
    @ColumnInfo(name = "operator")
    public String operator;

    public VitaVersionInfo(long id, @NonNull String compId, @NonNull String version, long time,
                           @NonNull String operator) {
        this.id = id;
        this.compId = compId;
        this.version = version;
        this.time = time;
        this.operator = operator;
    }

    /**
     * A new row for the component's current version, stamped now.
     */
    @Ignore
    public VitaVersionInfo(@NonNull LocalComponentInfo componentInfo, @NonNull String operator) {
        // id 0 lets Room assign one; time is when this object is built, not when it is inserted.
        this(0, componentInfo.uniqueName, componentInfo.version, System.currentTimeMillis(), operator);
    }
}
