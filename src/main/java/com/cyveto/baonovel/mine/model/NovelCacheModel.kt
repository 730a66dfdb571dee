/*
 * Reads all cached novel entries from the Room DAO directly and hands them to the view in reverse
 * order. The DAO is fetched and kept inside getNovelCache, so deleteAllNovelCacheEntity does
 * nothing until getNovelCache has run.
 */
package com.cyveto.baonovel.mine.model

import com.cyveto.baonovel.room.BookDatabase
import com.cyveto.baonovel.room.NovelCacheBean
import com.cyveto.baonovel.room.NovelCacheDao

class NovelCacheModel(var iView: INovelCacheView) {

    private var mNovelCacheDao: NovelCacheDao? = null

    fun getNovelCache(){
        val bookDatabase = BookDatabase.getBookDatabase()
        mNovelCacheDao = bookDatabase?.novelCacheDao()
        val list = mNovelCacheDao?.getAllNovelCacheEntity()
        var result = ArrayList<NovelCacheBean>()
        // newest entries first
        if (list != null && list.isNotEmpty()) {
            // Walks backwards, so a DAO list [a, b, c] becomes [c, b, a]; a null or empty list
            // yields an empty result.
            for (i in list.size - 1 downTo 0) {
                result.add(list[i])
            }
        }
        iView.setNovelCache(result)
    }

    fun deleteAllNovelCacheEntity() {
        mNovelCacheDao?.deleteAllNovelCacheEntity()
    }
}
