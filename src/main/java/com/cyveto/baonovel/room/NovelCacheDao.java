/*
 * Room access to novel_cache: read all rows in insertion order, clear the table, and add or remove
 * one book.
 */
package com.cyveto.baonovel.room;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface NovelCacheDao {
    /** Oldest first. */
    @Query("SELECT * FROM novel_cache ORDER BY rowid")
    List<NovelCacheBean> getAllNovelCacheEntity();

    @Query("DELETE FROM novel_cache")
    void deleteAllNovelCacheEntity();

    /**
     * REPLACE deletes the row with the same book_id and inserts a new one, so a book cached again
     * gets a new rowid and sorts last.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertNovelCache(NovelCacheBean novelCacheBean);

    @Delete
    void deleteNovelCache(NovelCacheBean novelCacheBean);
}
