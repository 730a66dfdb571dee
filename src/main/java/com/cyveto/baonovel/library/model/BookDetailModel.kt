/*
 * Backs a book detail screen: it reads the local shelf, fetches detail, chapter list and
 * recommendations over the network, and adds the book to the shelf. Each request runs on an IO
 * thread and reports to the IBookDetailView on the main thread. Each reply is tagged with
 * responseName so one onlineSuccess handler can tell the calls apart. initData and getBookDetail
 * prepare the shelf entry that joinBook stores, and joinBook also relies on the shelf list and
 * first row cached by initData.
 */
package com.cyveto.baonovel.library.model

import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.library.api.bean.BookDetailsResponse
import com.cyveto.baonovel.library.bean.JoinBookRequest
import com.cyveto.baonovel.reader.event.JoinBookEvent
import com.cyveto.baonovel.room.BookDatabase
import com.cyveto.baonovel.room.BookcaseBean
import com.cyveto.baonovel.room.BookcaseDao
import com.cyveto.baonovel.start.api.bean.Des3Bean
import com.cyveto.baonovel.utils.Des3Util
import com.cyveto.baonovel.utils.ToastUtil
import com.cyveto.baonovel.utils.retrofit.BASE_NOVEL_URL
import com.cyveto.baonovel.utils.retrofit.RetrofitApi
import com.google.gson.Gson
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

class BookDetailModel(var iView: IBookDetailView) {

    /**
     * Id given to initData; joinBook sends this, not the id passed to getBookDetail.
     */
    private var mBookId = ""
    private var mBookcaseBean: BookcaseBean? = null
    private var mBookcaseDao: BookcaseDao? = null
    /**
     * Shelf rows read once in initData; joinBook appends to this copy and checks its size to trim
     * the shelf.
     */
    private var mBookcaseList: MutableList<BookcaseBean>? = null
    /**
     * First row of the shelf list read by initData, the row joinBook deletes when the shelf passes
     * 50.
     */
    private var mFirstBookcaseBean: BookcaseBean? = null

    /**
     * Must run before joinBook, which relies on the DAO, the cached shelf list, its first entry and
     * the shelf entry set here.
     */
    fun initData(book_id: String) {
        mBookId = book_id
        // Stands until a detail result replaces it, so a join before that stores the book by its id.
        mBookcaseBean = BookcaseBean().also { it.book_id = book_id }
        mBookcaseDao = BookDatabase.getBookDatabase()?.bookcaseDao()
        mBookcaseList = mBookcaseDao?.allBookcaseEntity
        // Counts visited rows so only the first one, at i == 0, is kept as mFirstBookcaseBean.
        var i = 0
        if (mBookcaseList.isNullOrEmpty().not()) {
            mBookcaseList?.forEach {
                if (it.book_id == mBookId) {
                    // Runs once per matching row, so duplicate rows for this id call isJoin more
                    // than once.
                    iView.isJoin()
                }
                if (i == 0) {
                    mFirstBookcaseBean = it
                }
                i++
            }
        }
    }

    fun getBookDetail(book_id: String) {
        // Detail files are grouped by id / 1000: id 12345 gives floor 12 and the path
        // api/book/detail/12/12345.json. A non-numeric id makes toInt throw here, before any
        // request or view callback.
        val floor_id = book_id.toInt() / 1000
        val url ="$BASE_NOVEL_URL" + "api/book/detail/" + floor_id + "/" + book_id + ".json"
        RetrofitApi.NOVEL_INFO_API.getBookDetail(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BaseResponse> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onSuccess(json: BaseResponse) {
                        // The body arrives as a Des3Bean whose data Des3Util decodes into a JSON
                        // string, which Gson then parses.
                        val result = Des3Util.decode((json as Des3Bean).data)
                        val response: BookDetailsResponse = Gson().fromJson<BookDetailsResponse>(result, BookDetailsResponse::class.java)
                        val resultDTO = response.result
                        response.responseName = "getBookDetail"
                        // The shelf entry is rebuilt only when a result exists; until then joinBook
                        // uses the one initData made from the id alone.
                        if (resultDTO != null) {
                            mBookcaseBean = BookcaseBean()
                            mBookcaseBean?.book_id = resultDTO.book_id
                            mBookcaseBean?.book_name = resultDTO.book_name
                            mBookcaseBean?.author_name = resultDTO.author_name
                            mBookcaseBean?.book_brief = resultDTO.book_brief
                            mBookcaseBean?.book_cover = resultDTO.book_cover
                            mBookcaseBean?.update_time = resultDTO.update_time
                            mBookcaseBean?.chapter_count = resultDTO.chapter_count
                            mBookcaseBean?.chapter_new_name = resultDTO.chapter_new_name
                            mBookcaseBean?.pay_type = resultDTO.pay_type
                            mBookcaseBean?.book_is_action = resultDTO.book_is_action
                        }
                        // Called even when result is null, and without checking code, so the view
                        // must cope with an empty result.
                        iView.onlineSuccess(response)
                    }

                    override fun onError(e: Throwable) {
                        iView.onlineFailure(e)
                    }
                })
    }

    fun getBookChapter(book_id: String) {
        // Same floor rule as getBookDetail: id 2500 maps to api/book/chapter/2/2500/list.json.
        val floor_id = book_id.toInt() / 1000
        val url = "$BASE_NOVEL_URL" +"api/book/chapter/" + floor_id + "/" + book_id + "/list.json"
        RetrofitApi.NOVEL_INFO_API.getBookChapter(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BaseResponse> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onSuccess(json: BaseResponse) {
                        // Passed on as received, with no code check or decoding.
                        json.responseName = "getBookChapter"
                        iView.onlineSuccess(json)
                    }

                    override fun onError(e: Throwable) {
                        iView.onlineFailure(e)
                    }
                })
    }

    fun getRecommend(category_id: String) {
        RetrofitApi.LIBRARY_API.getRecommend(category_id, "3")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BaseResponse> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onSuccess(json: BaseResponse) {
                        json.responseName = "getRecommend"
                        // Only code 0 is success; any other code goes to onlineError, while
                        // transport errors reach onlineFailure.
                        if (json.code == 0)
                            iView.onlineSuccess(json)
                        else
                            iView.onlineError(json)
                    }

                    override fun onError(e: Throwable) {
                        iView.onlineFailure(e)
                    }
                })
    }

    fun joinBook() {
        val request = JoinBookRequest()
        request.book_id = mBookId
        RetrofitApi.LIBRARY_API.joinBook(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BaseResponse> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onSuccess(json: BaseResponse) {
                        json.responseName = "joinBook"
                        if (json.code == 0) {
                            // Trimming is considered only when the shelf had rows; for an empty or
                            // null list the entry is just inserted.
                            if (mBookcaseList != null && mBookcaseList?.isNotEmpty()!!) {
                                mBookcaseList?.add(mBookcaseBean!!)
                                // A shelf of 50 rows becomes 51 in the in-memory copy, so the
                                // first row cached by initData is deleted before the insert.
                                if (mBookcaseList?.size!! > 50) {
                                    mBookcaseDao?.deleteBookcase(mFirstBookcaseBean!!)
                                }
                            }
                            // The stored entry holds detail fields only if getBookDetail succeeded
                            // before this join.
                            mBookcaseDao?.insertBookcase(mBookcaseBean!!)
                            ToastUtil.showShort("已加入书架")
                            // Other subscribers learn of the new entry through EventBus, then the
                            // view switches to its joined state.
                            EventBus.getDefault().post(JoinBookEvent(mBookcaseBean!!))
                            iView.isJoin()
                        } else
                            iView.onlineError(json)
                    }

                    override fun onError(e: Throwable) {
                        iView.onlineFailure(e)
                    }
                })

    }
}
