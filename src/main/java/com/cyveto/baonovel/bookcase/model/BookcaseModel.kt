/*
 * Backs the bookcase screen. It copies the locally stored shelf into the fragment's shared list
 * and runs a once-per-second main-thread timer that advances a carousel index. It also issues
 * network requests whose replies go back to the view. Before a reply reaches onlineSuccess or
 * onlineError, it gets a responseName so the view can tell the requests apart, and transport
 * errors go to onlineFailure. loadRoom must run before the DAO helpers, which otherwise do nothing
 * or return null.
 */
package com.cyveto.baonovel.bookcase.model

import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.bookcase.ui.BookcaseFragment
import com.cyveto.baonovel.room.BookDao
import com.cyveto.baonovel.room.BookDatabase
import com.cyveto.baonovel.room.BookRecordBean
import com.cyveto.baonovel.room.BookcaseBean
import com.cyveto.baonovel.room.BookcaseDao
import com.cyveto.baonovel.start.api.bean.Des3Bean
import com.cyveto.baonovel.utils.SharedPreferencesTool
import com.cyveto.baonovel.utils.retrofit.APP_VERSION_NAME
import com.cyveto.baonovel.utils.retrofit.BASE_FILE_URL
import com.cyveto.baonovel.utils.retrofit.CHANNEL
import com.cyveto.baonovel.utils.retrofit.RetrofitApi

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 描述：书架的模型层 RxJava
 */
class BookcaseModel(var iBookcaseView: IBookcaseView) {

    /**
     * Both DAOs are set only in loadRoom and stay null if the database is unavailable.
     */
    private var mBookcaseDao: BookcaseDao? = null
    private var mBookDao: BookDao? = null
    /**
     * Only incremented here and never wrapped, so the view receives the raw count, for example 3
     * after three advances.
     */
    var mShufflingPosition = 0
    /**
     * Seconds counted since the last advance, read and written only inside the timer loop and
     * startShuffling.
     */
    private var mSecond = 0
    private var mJob: Job? = null

    /**
     * 每5秒轮播下一本书
     */
    fun startShuffling() {
        // Resetting here means a repeated call while the job runs restarts the countdown without
        // launching a second loop.
        mSecond = 0
        // After stopShuffling cancels the job, isCancelled is true and a fresh coroutine is
        // launched; a job that is still active is kept.
        if (mJob == null || mJob!!.isCancelled) {
            // Runs on the main dispatcher, so shufflingBook and the counters are always touched on
            // the main thread.
            mJob = CoroutineScope(Dispatchers.Main).launch {
                delay(1000L)
                while (true) {
                    // Trace: the first check comes 1 s after launch with mSecond at 0, and mSecond
                    // reaches 5 after the fifth check. The first advance therefore comes about 6 s
                    // after start, and then one every 5 s.
                    if (mSecond >= 5) {
                        mSecond = 0
                        mShufflingPosition += 1
                        iBookcaseView.shufflingBook(mShufflingPosition)
                    }
                    mSecond += 1
                    delay(1000L)
                }

            }
        }
        mJob?.start()
    }

    fun stopShuffling() {
        mJob?.cancel()
    }

    /**
     * 加载房间数据
     */
    fun loadRoom() {
        val bookDatabase = BookDatabase.getBookDatabase()
        mBookcaseDao = bookDatabase?.bookcaseDao()
        mBookDao = bookDatabase?.bookDao()

        // The query runs synchronously on whatever thread calls loadRoom.
        val allBookcaseEntity = mBookcaseDao?.getAllBookcaseEntity()
        // A null or empty result leaves the fragment's shared list untouched, and the view gets
        // neither setData nor the popup.
        if (allBookcaseEntity != null && allBookcaseEntity.isNotEmpty()) {
            BookcaseFragment.sAllBookcaseEntity.clear()
            BookcaseFragment.sAllBookcaseEntity.addAll(allBookcaseEntity)
            iBookcaseView.setData()
            // A missing value reads as 0 and shows the popup. Any other value skips the popup once
            // and is reset to 0, so the next load shows it again.
            if (SharedPreferencesTool.getSharedPreferencesInt("APP_IS_DESTROY", 0) == 0) {
                iBookcaseView.showContinueReadPopupWindow()
            } else {
                SharedPreferencesTool.putSharedPreferences("APP_IS_DESTROY", 0)
            }
        }

    }

    /**
     * 阅读记录
     */
    fun getBookRecord(item: BookcaseBean): BookRecordBean? {
        // Null when loadRoom has not set the DAO or the DAO returns no record for this book id.
        return mBookDao?.getBookRecord(item.book_id)
    }

    /**
     * 删除所有书架记录
     */
    fun deleteAllBookcaseEntity() {
        mBookcaseDao?.deleteAllBookcaseEntity()
    }

    /**
     * 插入书架记录
     */
    fun insertBookcase(bookcaseBean: BookcaseBean) {
        mBookcaseDao?.insertBookcase(bookcaseBean)
    }

    /**
     * 获取所有书架记录
     */
    fun getAllBookcaseEntity(): List<BookcaseBean>? {
        return mBookcaseDao?.getAllBookcaseEntity()
    }

    /**
     * 获取书架
     */
    fun getBookcase() {
        // Replies are observed on the main thread. Code 0 goes to onlineSuccess, any other code to
        // onlineError, and network or parse errors to onlineFailure.
        RetrofitApi.BOOKCASE_API.getBookcase(1, 10).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<BaseResponse> {
            override fun onSuccess(json: BaseResponse) {
                json.responseName = "getBookcase"
                if (json.code == 0) {
                    //拿到bean对象
                    iBookcaseView.onlineSuccess(json)
                } else {
                    iBookcaseView.onlineError(json)
                }
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onError(e: Throwable) {
                iBookcaseView.onlineFailure(e)
            }

        })
    }

    /**
     * 获取书架顶部文字推荐
     */
    fun getBookcaseRecommend() {
        // The file name combines the app version and channel, so each build fetches its own
        // shelf-top file.
        val url = BASE_FILE_URL + "zyxs/v2/book/bigelansejdxs-" + APP_VERSION_NAME + "-" + CHANNEL + "-shelf-top.json"
        RetrofitApi.BOOKCASE_API.getBookcaseRecommend(url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<BaseResponse> {
            override fun onSuccess(json: BaseResponse) {
                json.responseName = "getBookcaseRecommend"
                if (json.code == 0) {
                    //拿到bean对象
                    iBookcaseView.onlineSuccess(json)
                } else {
                    iBookcaseView.onlineError(json)
                }
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onError(e: Throwable) {
                iBookcaseView.onlineFailure(e)
            }

        })
    }

    /**
     * 获取书详情
     */
    fun getBookDetail(url: String) {
        // Unlike the other requests, this one does not check the reply code: every reply that
        // arrives goes to onlineSuccess.
        RetrofitApi.NOVEL_INFO_API.getBookDetail(url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<BaseResponse> {
            override fun onSuccess(response: BaseResponse) {
                response.responseName = "getBookDetail"
                iBookcaseView.onlineSuccess(response)
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onError(e: Throwable) {
                // An empty reply first, so the view still counts this book toward the batch.
                onSuccess(Des3Bean())
                iBookcaseView.onlineFailure(e)
            }

        })
    }

    /**
     * 获取推荐书
     */
    fun getRecommendBook() {
        // Built the same way as the shelf-top request, but with the shelf-dialog suffix.
        val url = BASE_FILE_URL + "zyxs/v2/book/bigelansejdxs-" + APP_VERSION_NAME + "-" + CHANNEL + "-shelf-dialog.json"

        RetrofitApi.BOOKCASE_API.getRecommendBook(url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<BaseResponse> {
            override fun onSuccess(json: BaseResponse) {
                json.responseName = "getRecommendBook"
                if (json.code == 0) {
                    //拿到bean对象
                    iBookcaseView.onlineSuccess(json)
                } else {
                    iBookcaseView.onlineError(json)
                }
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
                iBookcaseView.onlineFailure(e)
            }

        })
    }

}
