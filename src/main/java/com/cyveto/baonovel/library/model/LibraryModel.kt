/*
 * Fetches the library's top-level channel file and one channel's profile file as static JSON from
 * BASE_FILE_URL, with both file names built from the app version and CHANNEL. Each call runs on
 * the io scheduler and answers on the Android main thread. The response is tagged with the
 * method's own name and then reported to the ILibraryView: code 0 goes to onlineSuccess, other
 * codes to onlineError, and thrown errors to onlineFailure.
 */
package com.cyveto.baonovel.library.model

import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.utils.retrofit.APP_VERSION_NAME
import com.cyveto.baonovel.utils.retrofit.BASE_FILE_URL
import com.cyveto.baonovel.utils.retrofit.CHANNEL
import com.cyveto.baonovel.utils.retrofit.RetrofitApi
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class LibraryModel(var iView: ILibraryView) {

    /**
     * Takes no channel id; the file name ends in -top.json and, unlike getChannelList, carries no
     * time query.
     */
    fun getOneChannel() {

        var url = "$BASE_FILE_URL" +
                "zyxs/v2/chan/" +
                    "bigelansejdxs-" +
                    "$APP_VERSION_NAME" +
                    "-$CHANNEL" +
                    "-top" +
                ".json"
        RetrofitApi.LIBRARY_API.getOneChannel(url + "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onSuccess(json: BaseResponse) {
                    json.responseName = "getOneChannel"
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
     * pid	频道id
     * time	时间戳
     */
    fun getChannelList(pid: String) {
        // pid sits just before -profile.json, so for pid 3 the file name ends in -3-profile.json.
        var json_name = "$BASE_FILE_URL" +
                "zyxs/v2/chan/" +
                "bigelansejdxs-" +
                "$APP_VERSION_NAME" +
                "-$CHANNEL" +
                "-$pid" +
                "-profile.json"

        // Appending the current epoch milliseconds as ?time= makes the URL differ between calls
        // made in different milliseconds, so a cache keyed on the full URL cannot answer with an
        // earlier copy.
        var time = System.currentTimeMillis()
        json_name = "$json_name" + "?time=$time"

        RetrofitApi.LIBRARY_API.getChannelList(json_name + "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onSuccess(response: BaseResponse) {
                    response.responseName = "getChannelList"
                    if (response.code == 0) {
                        iView.onlineSuccess(response)
                    } else {
                        iView.onlineError(response)
                    }
                }

                override fun onError(e: Throwable) {
                    iView.onlineFailure(e)
                }
            })
    }
}
