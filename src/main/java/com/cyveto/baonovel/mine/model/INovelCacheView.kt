/*
 * Receives the cached novel list that NovelCacheModel loads, in reverse of the DAO's order.
 */
package com.cyveto.baonovel.mine.model

import com.cyveto.baonovel.room.NovelCacheBean

interface INovelCacheView{

    fun setNovelCache(list :MutableList<NovelCacheBean>)
}
