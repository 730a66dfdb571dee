/*
 * Reads, upserts and deletes ad configuration rows.
 */
package com.cyveto.baonovel.room;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/** Java, because callers use both getAllAdConfiguration() and .allAdConfiguration. */
@Dao
public interface AdConfigurationDao {
    /**
     * rowid follows insertion order, and REPLACE deletes and re-inserts, so a replaced row moves
     * to the end.
     */
    @Query("SELECT * FROM ad_configuration ORDER BY rowid")
    List<AdConfigurationBean> getAllAdConfiguration();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAdConfiguration(AdConfigurationBean adConfigurationBean);

    /**
     * Matches by the primary key, position and ad_key, only.
     */
    @Delete
    void deleteAdConfiguration(AdConfigurationBean adConfigurationBean);
}
