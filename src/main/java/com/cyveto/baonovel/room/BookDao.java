/*
 * Loads and saves a book's reading position by bookId; saving again replaces the earlier record.
 */
package com.cyveto.baonovel.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface BookDao {
    /**
     * Returns null when the book has no record yet.
     */
    @Query("SELECT * FROM book_record WHERE bookId = :bookId")
    BookRecordBean getBookRecord(String bookId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertBookRecord(BookRecordBean bookRecordBean);
}
