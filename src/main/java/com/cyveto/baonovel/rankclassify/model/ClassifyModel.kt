/*
 * Fetches the category list for a gender and pages of books in one category, passing results to an
 * IClassifyView. Both methods build a JSON file URL from BASE_FILE_URL, APP_VERSION_NAME and
 * CHANNEL, request it on the io scheduler and call back on the Android main thread. Code 0 goes to
 * onlineSuccess, any other code to onlineError and thrown errors to onlineFailure, after
 * responseName is set.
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

class ClassifyModel(var iView: IClassifyView) {

    /**
     * 获取分类
     */
    fun getClassify(gender:Int) {
        // For gender 2 the path ends in "-cat-2.json"; the gender value is inserted as given, with
        // no check.
        var url =BASE_FILE_URL+"zyxs/v2/book/bigelansejdxs-$APP_VERSION_NAME-$CHANNEL-cat-$gender.json"
        RetrofitApi.RANK_CLASSIFY_API.getClassify(url).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BaseResponse> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onSuccess(t: BaseResponse) {
                        // The gender is part of the tag, so results for different genders can be
                        // told apart in onlineSuccess or onlineError.
                        t.responseName = "getClassify$gender"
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
     * 获取分类书籍
     */
    fun getClassifyBook(id:String,page:Int) {
        var url =BASE_FILE_URL+"zyxs/v2/book/bigelansejdxs-$APP_VERSION_NAME-$CHANNEL-cat-book-$id-$page.json"
        RetrofitApi.RANK_CLASSIFY_API.getClassifyBook(url).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BaseResponse> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onSuccess(t: BaseResponse) {
                        // Unlike getClassify, this tag leaves out id and page, so overlapping page
                        // requests share one name.
                        t.responseName = "getClassifyBook"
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
