/*
 * Fetches the rank list for a gender and pages of books in one rank, passing results to an
 * IRankView. Each method builds a JSON file URL from BASE_FILE_URL, APP_VERSION_NAME and CHANNEL,
 * requests it on the io scheduler and calls back on the Android main thread. Code 0 goes to
 * onlineSuccess, other codes to onlineError and thrown errors to onlineFailure, after responseName
 * is set.
 */
package com.cyveto.baonovel.rankclassify.model

import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.utils.retrofit.RetrofitApi
import com.cyveto.baonovel.utils.retrofit.APP_VERSION_NAME
import com.cyveto.baonovel.utils.retrofit.BASE_FILE_URL
import com.cyveto.baonovel.utils.retrofit.CHANNEL

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class RankModel(var iView: IRankView) {

    /**
     * 获取排行分类
     */
    fun getRankClassify(gender:Int) {
        // Gender 1 gives a path ending in "-rank-1.json"; the value is inserted with no check.
        var url =BASE_FILE_URL+"zyxs/v2/book/bigelansejdxs-$APP_VERSION_NAME-$CHANNEL-rank-$gender.json"
        RetrofitApi.RANK_CLASSIFY_API.getRankClassify(url).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BaseResponse> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onSuccess(t: BaseResponse) {
                        // Unlike ClassifyModel.getClassify, this tag carries no gender, so
                        // responses for different genders share one name.
                        t.responseName = "getRankClassify"
                        if (t.code == 0) {
                            iView.onlineSuccess(t)
                        }else{
                            iView.onlineError(t)
                        }
                    }

                    override fun onError(e: Throwable) {
                        iView.onlineFailure(e)
                    }
                })
    }


    /**
     * 获取排行书籍
     */
    fun getRankBook(id:Int,page:Int) {
        // Id 3 and page 1 give "-rank-book-3-1.json"; the id here is an Int, while the category
        // book call takes a String.
        var url =BASE_FILE_URL+"zyxs/v2/book/bigelansejdxs-$APP_VERSION_NAME-$CHANNEL-rank-book-$id-$page.json"
        RetrofitApi.RANK_CLASSIFY_API.getRankBook(url).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BaseResponse> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onSuccess(t: BaseResponse) {
                        t.responseName = "getRankBook"
                        if (t.code == 0) {
                            iView.onlineSuccess(t)
                        }else{
                            iView.onlineError(t)
                        }
                    }

                    override fun onError(e: Throwable) {
                        iView.onlineFailure(e)
                    }
                })
    }
}
