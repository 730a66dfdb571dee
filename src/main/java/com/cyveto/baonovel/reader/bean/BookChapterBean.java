/*
 * Carries a chapter's fields between components as a Parcelable. writeToParcel writes them in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order. Getters and setters are plain field access.
 */
package com.cyveto.baonovel.reader.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** One entry of a book's chapter list, as the reader keeps it. */
public class BookChapterBean implements Parcelable {
    private String bookId;
    private String title;
    private String link;
    /** 1-based chapter number as text. */
    private String chapterId;
    private String bookFromId;
    private Boolean free;
    private String chapterSets;
    private String pay_type;
    private Integer is_show;

    public BookChapterBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field on one
     * side only shifts every later value.
     */
    protected BookChapterBean(Parcel in) {
        bookId = in.readString();
        title = in.readString();
        link = in.readString();
        chapterId = in.readString();
        bookFromId = in.readString();
        // readValue with a class loader restores the boxed value including null, which a primitive
        // read could not.
        free = (Boolean) in.readValue(Boolean.class.getClassLoader());
        chapterSets = in.readString();
        pay_type = in.readString();
        is_show = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bookId);
        dest.writeString(title);
        dest.writeString(link);
        dest.writeString(chapterId);
        dest.writeString(bookFromId);
        // writeValue tags the value's type and keeps null, matching readValue in the constructor.
        dest.writeValue(free);
        dest.writeString(chapterSets);
        dest.writeString(pay_type);
        dest.writeValue(is_show);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are needed.
        return 0;
    }

    /**
     * Required by Parcelable to rebuild the object and arrays of it from a Parcel.
     */
    public static final Creator<BookChapterBean> CREATOR = new Creator<BookChapterBean>() {
        @Override
        public BookChapterBean createFromParcel(Parcel in) {
            return new BookChapterBean(in);
        }

        @Override
        public BookChapterBean[] newArray(int size) {
            return new BookChapterBean[size];
        }
    };

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getBookFromId() {
        return bookFromId;
    }

    public void setBookFromId(String bookFromId) {
        this.bookFromId = bookFromId;
    }

    public Boolean getFree() {
        return free;
    }

    public void setFree(Boolean free) {
        this.free = free;
    }

    public String getChapterSets() {
        return chapterSets;
    }

    public void setChapterSets(String chapterSets) {
        this.chapterSets = chapterSets;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public Integer getIs_show() {
        return is_show;
    }

    public void setIs_show(Integer is_show) {
        this.is_show = is_show;
    }
}
