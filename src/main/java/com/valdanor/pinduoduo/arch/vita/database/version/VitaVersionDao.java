package com.valdanor.pinduoduo.arch.vita.database.version;

import androidx.annotation.NonNull;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * Access to the version log.
 */
@Dao
public interface VitaVersionDao {

    /**
     * LIKE matches ASCII case-insensitively and treats % and _ in compId as wildcards.
     */
    @Query("SELECT * From VitaVersionInfo where comp_id LIKE :compId")
    List<VitaVersionInfo> getByCompId(@NonNull String compId);

    @Query("SELECT * FROM VitaVersionInfo")
    List<VitaVersionInfo> loadAll();

    /**
     * A row with id 0 gets a generated id and so is always added; REPLACE only overwrites when an
     * existing id is given.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(@NonNull VitaVersionInfo vitaVersionInfo);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(@NonNull List<VitaVersionInfo> vitaVersionInfoList);
}
