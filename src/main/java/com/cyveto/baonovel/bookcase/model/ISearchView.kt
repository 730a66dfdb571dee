package com.cyveto.baonovel.bookcase.model

import android.widget.TextView

import com.cyveto.baonovel.base.IBaseView

/**
 * 描述：搜索的界面层 MVP
 */
interface ISearchView : IBaseView {
    /**
     * position is where tvSearch goes among the history labels; -1 appends it.
     */
    fun setFlowSearchHistory(tvSearch: TextView, position: Int)
    fun setEtSearch(key: String)
    fun setHistoryGone()
}
