/*
 * Callback for reading history lists, with one method to set the list and one to update it.
 */
package com.cyveto.baonovel.mine.model

import com.cyveto.baonovel.room.ReadHistoryBean

interface INovelHistoryView {

    fun setNovelHistory(list :MutableList<ReadHistoryBean>)

    fun updateNovelHistory(list :MutableList<ReadHistoryBean>)
}
