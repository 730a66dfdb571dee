/*
 * Loads the user's info and a book's detail over Retrofit and shows a recommendation popup,
 * reporting results to the IMineView passed in. Both network calls run on the io scheduler and
 * deliver on the main thread. Each names its response so the view can tell the two apart. getInfo
 * branches on the response code, while getBookDetail forwards every successfully parsed response
 * to onlineSuccess. The popup window is created lazily on first use and reused afterwards.
 */
package com.cyveto.baonovel.mine.model

import android.content.Context
import android.widget.TextView
import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.mine.widget.UserRecommendPopupWindow
import com.cyveto.baonovel.room.BookcaseBean
import com.cyveto.baonovel.utils.retrofit.BASE_NOVEL_URL
import com.cyveto.baonovel.utils.retrofit.RetrofitApi
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class MineModel(var iView: IMineView) {

    private var mUserRecommendPopupWindow : UserRecommendPopupWindow? = null

    fun getInfo(){
        RetrofitApi.MINE_API.getInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse> {
                override fun onSuccess(json :BaseResponse) {
                    json.setResponseName("getInfo")
                    when(json.getCode()) {
                        0 -> {
                            iView.onlineSuccess(json)
                        }else -> {
                            iView.onlineError(json)
                        }
                    }
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onError(e: Throwable) {
                    iView.onlineFailure(e)
                }
            })
    }

    /**
     * Builds a sharded static JSON path from the numeric id. For book_id "12345" the group is
     * 12345 / 1000 = 12 by integer division, giving api/book/detail/12/12345.json. toInt throws
     * NumberFormatException for a non-numeric id before any request is made.
     */
    fun getBookDetail(book_id: String) {
        val id = book_id.toInt()
        val group = id / 1000
        var url = BASE_NOVEL_URL + "api/book/detail/$group/$book_id.json"
        RetrofitApi.NOVEL_INFO_API.getBookDetail(url)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse> {
                override fun onSuccess(json :BaseResponse) {
                    json.setResponseName("getBookDetail")
                    // No code check here, so any parsed response reaches onlineSuccess; only
                    // onError leads to onlineFailure.
                    iView.onlineSuccess(json)
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onError(e: Throwable) {
                    iView.onlineFailure(e)
                }
            })
    }

    /**
     * One popup instance is kept and reused across calls, so repeated calls do not build new
     * windows. chapterId may be null and is passed through unchanged.
     */
    fun showUserRecommendPopupWindow(bookcaseBean: BookcaseBean, context: Context, anchor: TextView, chapterId: String?) {
        if (mUserRecommendPopupWindow == null) {
            mUserRecommendPopupWindow = UserRecommendPopupWindow()
        }
        mUserRecommendPopupWindow?.showUserRecommendDialog(context, anchor, bookcaseBean, chapterId)
    }
}
