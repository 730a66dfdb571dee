/*
 * Lists, clears, upserts and deletes shelf books.
 */
package com.cyveto.baonovel.room;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/** Java, because callers use both getAllBookcaseEntity() and .allBookcaseEntity. */
@Dao
public interface BookcaseDao {
    /** Oldest first; a re-insert moves the book to the end. */
    @Query("SELECT * FROM bookcase ORDER BY rowid")
    List<BookcaseBean> getAllBookcaseEntity();

    /**
     * Empties the shelf in one statement; rows inserted afterwards make up the new order.
     */
    @Query("DELETE FROM bookcase")
    void deleteAllBookcaseEntity();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertBookcase(BookcaseBean bookcaseBean);

    /**
     * Deletes by book_id only; the other fields of the argument are not compared.
     */
    @Delete
    void deleteBookcase(BookcaseBean bookcaseBean);
}
