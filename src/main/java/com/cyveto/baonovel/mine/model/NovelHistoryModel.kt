/*
 * Loads the reading history from the database, copies each book's last chapter name onto its
 * history entry and marks whether the book is in the bookcase. It then passes the entries to the
 * view from last to first. getNovelHistory must run before updateCollectList, because it sets the
 * DAO fields and the cached history list that updateCollectList reads and changes in place.
 */
package com.cyveto.baonovel.mine.model

import com.cyveto.baonovel.room.BookDao
import com.cyveto.baonovel.room.BookDatabase
import com.cyveto.baonovel.room.BookRecordBean
import com.cyveto.baonovel.room.BookcaseBean
import com.cyveto.baonovel.room.BookcaseDao
import com.cyveto.baonovel.room.ReadHistoryBean
import com.cyveto.baonovel.room.ReadHistoryDao

class NovelHistoryModel constructor(var iView: INovelHistoryView) {
    private var mReadHistoryDao: ReadHistoryDao? = null
    /**
     * Cached history from the last getNovelHistory call; the lists given to the view hold these
     * same bean objects.
     */
    private var mAllReadHistoryEntity: MutableList<ReadHistoryBean>? = null
    private var mBookcaseDao: BookcaseDao? = null

    fun getNovelHistory() {
        val bookDatabase: BookDatabase? = BookDatabase.getBookDatabase()
        mReadHistoryDao = bookDatabase?.readHistoryDao()
        mBookcaseDao = bookDatabase?.bookcaseDao()
        val bookDao: BookDao? = bookDatabase?.bookDao()
        mAllReadHistoryEntity = mReadHistoryDao?.getAllReadHistoryEntity()
        val historyList = ArrayList<ReadHistoryBean>()

        if (!mAllReadHistoryEntity.isNullOrEmpty()) {
            for (readHistoryBean in mAllReadHistoryEntity!!) {
                val item: BookRecordBean? = bookDao?.getBookRecord(readHistoryBean.book_id)
                if (item != null) {
                    val chapterName: String? = item.chapterName
                    // An entry keeps its stored chapter name when there is no book record or the
                    // record's chapter name is empty.
                    if (!chapterName.isNullOrEmpty()) {
                        readHistoryBean.read_chapter_name = chapterName
                    }
                }
            }
            // Skipped when there is no history, so the view then gets an empty list.
            setCollectList(historyList)
        }

        iView.setNovelHistory(historyList)
    }

    /**
     * Sets collected to true when any bookcase entry has the same book_id, then appends entries
     * last to first, so cached [A, B, C] gives [C, B, A].
     */
    private fun setCollectList(historyList: MutableList<ReadHistoryBean>) {
        var memCollectList: List<BookcaseBean>? = mBookcaseDao?.getAllBookcaseEntity()
        if (memCollectList.isNullOrEmpty() || mAllReadHistoryEntity.isNullOrEmpty()) {
            for (item in mAllReadHistoryEntity!!) {
                item.collected = false
            }
        } else {
            for (history in mAllReadHistoryEntity!!) {
                for (collection in memCollectList!!) {
                    if (collection.book_id == history.book_id) {
                        history.collected = true
                        break
                    }
                    // A later match sets true and breaks, so the flag ends true if any bookcase
                    // entry matches.
                    history.collected = false
                }
            }
        }
        // Add the history entries in reverse order
        if (mAllReadHistoryEntity!!.size > 0) {
            for (i in mAllReadHistoryEntity!!.size - 1 downTo 0) {
                historyList.add(mAllReadHistoryEntity!![i])
            }
        }
    }

    /**
     * Recomputes only the collected flags against the current bookcase; it does not reread history
     * or chapter names.
     */
    fun updateCollectList() {
        var memCollectList: List<BookcaseBean>? = mBookcaseDao?.getAllBookcaseEntity()
        if (memCollectList.isNullOrEmpty() || mAllReadHistoryEntity .isNullOrEmpty()) {
            for (item in mAllReadHistoryEntity!!) {
                item.collected = false
            }
        } else {
            for (history in mAllReadHistoryEntity!!) {
                for (collection in memCollectList!!) {
                    if (collection.book_id == history.book_id) {
                        history.collected = true
                        break
                    } else {
                        history.collected = false
                    }
                }
            }
        }

        var historyList  = ArrayList<ReadHistoryBean>()
        if (mAllReadHistoryEntity!!.size > 0) {
            for (i in mAllReadHistoryEntity!!.size - 1 downTo 0) {
                historyList.add(mAllReadHistoryEntity!![i])
            }
        }

        iView.updateNovelHistory(historyList)
    }

    fun deleteAllReadHistoryEntity() {
        // Clears only the stored history; the cached list and the view stay as they are.
        mReadHistoryDao?.deleteAllReadHistoryEntity()
    }
}
