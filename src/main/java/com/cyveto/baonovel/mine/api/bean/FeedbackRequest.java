/*
 * Holds one feedback message with an optional picture, book and chapter. It has only setters, and
 * each field stays null until its setter is called.
 */
package com.cyveto.baonovel.mine.api.bean;

import com.cyveto.baonovel.base.BaseRequest;

/** A user's feedback message; Java, because callers use setX(). Unset ids are left out of the JSON. */
public class FeedbackRequest extends BaseRequest {
    private String msg;
    /** Url of an uploaded picture, or "". */
    private String img;
    /**
     * book_id and chapter_id keep snake_case names, and their setters follow them.
     */
    private String book_id;
    private String chapter_id;

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    public void setChapter_id(String chapter_id) {
        this.chapter_id = chapter_id;
    }
}
