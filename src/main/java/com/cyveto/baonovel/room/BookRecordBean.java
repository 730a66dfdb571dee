/*
 * Room row for one book's reading position, keyed by bookId; chapter and pagePos together locate
 * the page.
 */
package com.cyveto.baonovel.room;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** Where the reader stopped in a book. Java, because callers use both getChapterName() and .chapterName. */
@Entity(tableName = "book_record")
public class BookRecordBean {
    @PrimaryKey
    @NonNull
    private String bookId = "";
    /** 0-based chapter position. */
    private int chapter;
    /** Page within the chapter. */
    private int pagePos;
    private String chapterName;

    @NonNull
    public String getBookId() {
        return bookId;
    }

    public void setBookId(@NonNull String bookId) {
        this.bookId = bookId;
    }

    public int getChapter() {
        return chapter;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public int getPagePos() {
        return pagePos;
    }

    public void setPagePos(int pagePos) {
        this.pagePos = pagePos;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }
}
