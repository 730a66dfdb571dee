/*
 * Supports the shelf editing screen. loadRoom fetches the bookcase DAO, deleteBookcase removes one
 * row locally, and deleteBook sends a list of book ids to the server. The local and remote
 * deletions are separate calls, and the caller decides when to make each. The server reply is
 * tagged "deleteBook" and reaches the view through onlineSuccess, onlineError or onlineFailure.
 */
package com.cyveto.baonovel.bookcase.model

import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.bookcase.api.bean.DeleteBookRequest
import com.cyveto.baonovel.room.BookDatabase
import com.cyveto.baonovel.room.BookcaseBean
import com.cyveto.baonovel.room.BookcaseDao
import com.cyveto.baonovel.utils.retrofit.RetrofitApi

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 描述：编辑书架的模型层 RxJava
 */
class EditBookModel(var iView: IEditBookView) {
    /**
     * Null until loadRoom runs, or if the database is unavailable; deleteBookcase then does
     * nothing.
     */
    private var mBookcaseDao: BookcaseDao? = null

    /**
     * 加载房间数据
     */
    fun loadRoom() {
        val bookDatabase = BookDatabase.getBookDatabase()
        mBookcaseDao = bookDatabase?.bookcaseDao()
    }

    fun deleteBookcase(bookcaseBean: BookcaseBean) {
        mBookcaseDao?.deleteBookcase(bookcaseBean)
    }

    fun deleteBook(bookIds: List<Int>) {
        val deleteBookRequest = DeleteBookRequest()
        deleteBookRequest.book_list = bookIds
        RetrofitApi.BOOKCASE_API
                .deleteBook(deleteBookRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BaseResponse> {
                    override fun onSuccess(response: BaseResponse) {
                        response.responseName = "deleteBook"
                        // Only code 0 counts as success; any other code goes to onlineError, and
                        // transport errors to onlineFailure.
                        if (response.code == 0) {
                            iView.onlineSuccess(response)
                        } else {
                            iView.onlineError(response)
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onError(e: Throwable) {
                        iView.onlineFailure(e)
                    }

                })
    }
}
