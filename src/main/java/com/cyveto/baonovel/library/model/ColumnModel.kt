/*
 * Builds static JSON file URLs for a channel's paged book list and for a single book's detail,
 * fetches each through RetrofitApi.LIBRARY_API and reports back to the IColumnView passed in.
 * Requests run on the io scheduler and answer on the Android main thread. Each response is tagged
 * with a responseName before dispatch, so one onlineSuccess handler can tell the two requests
 * apart.
 */
package com.cyveto.baonovel.library.model

import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.utils.retrofit.APP_VERSION_NAME
import com.cyveto.baonovel.utils.retrofit.BASE_FILE_URL
import com.cyveto.baonovel.utils.retrofit.BASE_NOVEL_URL
import com.cyveto.baonovel.utils.retrofit.CHANNEL
import com.cyveto.baonovel.utils.retrofit.RetrofitApi
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ColumnModel(var iView: IColumnView) {

    /**
     * page is appended as the last dash field, so pid "7" and page 2 end the path in
     * -book-7-2.json; the shown caller starts at 1.
     */
    fun getChannelMoreList(pid: String ,page: Int) {
        var json_name = "$BASE_FILE_URL" +
                "zyxs/v2/chan/" +
                    "bigelansejdxs-" +
                    "$APP_VERSION_NAME" +
                    "-$CHANNEL" +
                    "-book-$pid-$page"+
                    ".json"
        RetrofitApi.LIBRARY_API.getChannelMoreList(json_name + "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse> {
                override fun onSubscribe(d: Disposable) {

                }

                // A code of 0 goes to onlineSuccess and any other code to onlineError; transport
                // or parse errors arrive in onError and go to onlineFailure.
                override fun onSuccess(json: BaseResponse) {
                    json.responseName = "getChannelMoreList"
                    if (json.code == 0) {
                        iView.onlineSuccess(json)
                    } else {
                        iView.onlineError(json)
                    }
                }

                override fun onError(e: Throwable) {
                    iView.onlineFailure(e)
                }
            })
    }

    /**
     * book_id 书籍ID
     */
    fun getBookDetail(book_id: String) {
        //小说详情地址按 书籍ID/1000 分组：api/book/detail/分组/书籍ID.json
        var group : Int = book_id.toInt()/1000
        // book_id must parse as an Int, or toInt() throws NumberFormatException before any request
        // is made; for "12345" the group is 12 and the path is api/book/detail/12/12345.json.
        var json_name = "$BASE_NOVEL_URL" +
                "api/book/detail/" +
                "$group/"+
                "$book_id" +
                ".json"
        RetrofitApi.LIBRARY_API.getChannelMoreList(json_name + "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onSuccess(json: BaseResponse) {
                    json.responseName = "getBookDetail"
                    if (json.code == 0) {
                        iView.onlineSuccess(json)
                    } else {
                        iView.onlineError(json)
                    }
                }

                override fun onError(e: Throwable) {
                    iView.onlineFailure(e)
                }
            })
    }
}
