package com.valdanor.pinduoduo.arch.vita.database.access;

import androidx.annotation.NonNull;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * Access to the read counts of component versions.
 */
@Dao
public interface VitaAccessDao {

    /**
     * LIKE is case-insensitive for ASCII in SQLite and treats % and _ in compId as wildcards, so
     * an id containing _ can match other ids.
     */
    @Query("SELECT * From VitaAccessInfo where comp_id LIKE :compId")
    List<VitaAccessInfo> getByCompId(@NonNull String compId);

    @Query("SELECT * From VitaAccessInfo where comp_id LIKE :compId AND version LIKE :version")
    VitaAccessInfo getByCompIdVersion(@NonNull String compId, @NonNull String version);

    @Query("SELECT * FROM VitaAccessInfo")
    List<VitaAccessInfo> loadAll();

    /**
     * A row with the same primary key is replaced, not duplicated.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(@NonNull VitaAccessInfo accessInfo);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(@NonNull List<VitaAccessInfo> vitaAccessInfoList);
}
