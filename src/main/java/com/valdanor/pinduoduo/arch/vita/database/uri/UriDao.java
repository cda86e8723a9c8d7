package com.valdanor.pinduoduo.arch.vita.database.uri;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * Access to the uri table.
 */
@Dao
public interface UriDao {

    @Query("SELECT * FROM UriInfo")
    List<UriInfo> loadAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<UriInfo> uriInfos);

    /**
     * Room deletes by the primary key of each UriInfo; its other fields are not compared.
     */
    @Delete
    void deleteAll(List<UriInfo> uriInfos);

    /**
     * Exact match on comp_id, not LIKE as in the other DAOs.
     */
    @Query("DELETE FROM UriInfo WHERE comp_id = :compId")
    void deleteByCompId(String compId);
}
