/*
 * Carries one book's details, its reading state and, optionally, its chapter list between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel form a pair. They must read
 * and write the same fields in the same order and with the same types, because a Parcel keeps no
 * field names. CREATOR is the entry point Android calls to rebuild the object.
 * ReadPresenter.joinBook copies these fields into a bookcase record.
 */
package com.cyveto.baonovel.reader.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** The book handed to the reader. */
public class CollBookBean implements Parcelable {
    /**
     * The book's id; joinBook sends it to the server as book_id and stores it in the bookcase
     * record.
     */
    private String _id;
    private String title;
    private String author;
    private String shortIntro;
    private String cover;
    private int latelyFollower;
    private double retentionRatio;
    /** Update time of the book. */
    private String updated;
    /** When the user last read it. */
    private String lastRead;
    /**
     * joinBook stores this count in the bookcase record as a string.
     */
    private int chaptersCount;
    private String lastChapter;
    /**
     * joinBook copies this into the bookcase record's pay_type as a string.
     */
    private int payStatus;
    /** The chapter list changed since the record was saved. */
    private boolean isUpdate;
    /** A file on the device rather than a book from the server. */
    private boolean isLocal;
    /**
     * May be null. It stays null through parcelling, because writeTypedList writes a -1 length and
     * createTypedArrayList turns that back into null.
     */
    private List<BookChapterBean> bookChapterList;

    public CollBookBean() {
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. Changing a field in one
     * method but not the other shifts every later value onto the wrong field.
     */
    protected CollBookBean(Parcel in) {
        _id = in.readString();
        title = in.readString();
        author = in.readString();
        shortIntro = in.readString();
        cover = in.readString();
        latelyFollower = in.readInt();
        retentionRatio = in.readDouble();
        updated = in.readString();
        lastRead = in.readString();
        chaptersCount = in.readInt();
        lastChapter = in.readString();
        payStatus = in.readInt();
        // The two flags travel as single bytes, 1 for true and 0 for false, so any non-zero byte
        // reads as true.
        isUpdate = in.readByte() != 0;
        isLocal = in.readByte() != 0;
        bookChapterList = in.createTypedArrayList(BookChapterBean.CREATOR);
    }

    /**
     * Writes every field, null strings included, in the order the Parcel constructor reads them.
     * The chapter list goes last, and each chapter writes itself through its own Parcelable code.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(shortIntro);
        dest.writeString(cover);
        dest.writeInt(latelyFollower);
        dest.writeDouble(retentionRatio);
        dest.writeString(updated);
        dest.writeString(lastRead);
        dest.writeInt(chaptersCount);
        dest.writeString(lastChapter);
        dest.writeInt(payStatus);
        dest.writeByte((byte) (isUpdate ? 1 : 0));
        dest.writeByte((byte) (isLocal ? 1 : 0));
        dest.writeTypedList(bookChapterList);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild the book on the receiving side; newArray
     * serves typed arrays of books.
     */
    public static final Creator<CollBookBean> CREATOR = new Creator<CollBookBean>() {
        @Override
        public CollBookBean createFromParcel(Parcel in) {
            return new CollBookBean(in);
        }

        @Override
        public CollBookBean[] newArray(int size) {
            return new CollBookBean[size];
        }
    };

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getShortIntro() {
        return shortIntro;
    }

    public void setShortIntro(String shortIntro) {
        this.shortIntro = shortIntro;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getLatelyFollower() {
        return latelyFollower;
    }

    public void setLatelyFollower(int latelyFollower) {
        this.latelyFollower = latelyFollower;
    }

    public double getRetentionRatio() {
        return retentionRatio;
    }

    public void setRetentionRatio(double retentionRatio) {
        this.retentionRatio = retentionRatio;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getLastRead() {
        return lastRead;
    }

    public void setLastRead(String lastRead) {
        this.lastRead = lastRead;
    }

    public int getChaptersCount() {
        return chaptersCount;
    }

    public void setChaptersCount(int chaptersCount) {
        this.chaptersCount = chaptersCount;
    }

    public String getLastChapter() {
        return lastChapter;
    }

    public void setLastChapter(String lastChapter) {
        this.lastChapter = lastChapter;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public List<BookChapterBean> getBookChapterList() {
        return bookChapterList;
    }

    public void setBookChapterList(List<BookChapterBean> bookChapterList) {
        this.bookChapterList = bookChapterList;
    }
}
