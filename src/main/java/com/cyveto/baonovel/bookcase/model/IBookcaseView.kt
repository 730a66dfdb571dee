/*
 * Screen callbacks BookcaseModel makes alongside onlineSuccess, onlineError and onlineFailure.
 */
package com.cyveto.baonovel.bookcase.model

import com.cyveto.baonovel.base.IBaseView

/**
 * 描述：书架认知的界面层 MVP
 */
interface IBookcaseView : IBaseView {
    fun setData()
    fun shufflingBook(shufflingPosition: Int)
    fun showContinueReadPopupWindow()
}
