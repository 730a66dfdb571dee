/*
 * Holds a chapter's identifiers, title, link and payment fields as public fields, with getters for
 * three of them; isFree and is_show are boxed and can be null.
 */
package com.cyveto.baonovel.reader;

/**
 * A chapter of the book being read, copied from BookChapterBean by NetPageLoader.
 */
public class TxtChapter {
    public String bookId;
    public String title;
    public String link;
    /** 1-based chapter number as text. */
    public String chapterId;
    public String book_from_id;
    public Boolean isFree;
    public String chapterSets;
    public String pay_type;
    public Integer is_show;

    public String getTitle() {
        return title;
    }

    public String getChapterId() {
        return chapterId;
    }

    public Boolean getFree() {
        return isFree;
    }
}
