/*
 * Reads, upserts and deletes display-count rows.
 */
package com.cyveto.baonovel.room;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/** Java, because callers use both getAllAdWatch() and .allAdWatch. */
@Dao
public interface AdWatchDao {
    /**
     * Insertion order; because REPLACE re-inserts, an updated row moves to the end of the list.
     */
    @Query("SELECT * FROM ad_watch ORDER BY rowid")
    List<AdWatchBean> getAllAdWatch();

    /** Also updates a row: same position and ad_key. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAdWatch(AdWatchBean adWatchBean);

    /**
     * Deletes by position and ad_key; the other fields of the argument are not compared.
     */
    @Delete
    void deleteAdWatch(AdWatchBean adWatchBean);
}
