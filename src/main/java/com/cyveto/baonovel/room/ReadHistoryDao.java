/*
 * Room access to read_history, shaped like the cache DAO: ordered read, clear, upsert and delete
 * of one book.
 */
package com.cyveto.baonovel.room;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ReadHistoryDao {
    /** Oldest first; reading a book again moves it to the end. */
    @Query("SELECT * FROM read_history ORDER BY rowid")
    List<ReadHistoryBean> getAllReadHistoryEntity();

    @Query("DELETE FROM read_history")
    void deleteAllReadHistoryEntity();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertReadHistory(ReadHistoryBean readHistoryBean);

    @Delete
    void deleteReadHistory(ReadHistoryBean readHistoryBean);
}
