/*
 * Sends feedback-related requests through RetrofitApi.MINE_API and reports each outcome to the
 * IFeedbackView given at construction. Each method runs its request on the RxJava io scheduler and
 * delivers the result on the Android main thread. Each response is tagged with the name of the
 * method that made it, so the one shared view can tell the calls apart. Code 0 goes to
 * onlineSuccess, any other code to onlineError, and a thrown error to onlineFailure. Image upload
 * and feedback submission are separate calls with no state shared between them.
 */
package com.cyveto.baonovel.mine.model

import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.mine.api.bean.FeedbackRequest
import com.cyveto.baonovel.utils.retrofit.RetrofitApi
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class FeedbackModel(var iView: IFeedbackView) {

    fun getFeedback() {
        RetrofitApi.MINE_API.getFeedback()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse> {
                override fun onSuccess(response: BaseResponse) {
                    // This name is the only thing that lets the shared view callbacks tell this
                    // response apart from uploadImg or sendFeedback results.
                    response.setResponseName("getFeedback")
                    // Only code 0 counts as success; any other server code is a business error,
                    // distinct from transport failures, which arrive in onError instead.
                    when (response.getCode()) {
                        0 -> iView.onlineSuccess(response)
                        else -> iView.onlineError(response)
                    }
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onError(e: Throwable) {
                    iView.onlineFailure(e)
                }
            })
    }

    fun uploadImg(file: File) {
        // The file is sent as raw octet-stream under the form field name file, using the file's
        // own name as the part filename.
        val requestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            file
        )
        val part = MultipartBody.Part.createFormData("file", file.name, requestBody)

        // A second part carrying the literal text feedback, sent alongside the file part in the
        // same upload call.
        val typeBody = RequestBody.create(
            MediaType.parse("multipart/form-data"),
            "feedback"
        )

        RetrofitApi.MINE_API.uploadImg(typeBody, part)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse> {
                override fun onSuccess(response: BaseResponse) {
                    response.setResponseName("uploadImg")
                    when (response.getCode()) {
                        0 -> iView.onlineSuccess(response)
                        else -> iView.onlineError(response)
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
     * The optional ids are set only when non-null and non-empty, so an empty string is treated
     * like absence and leaves that field at FeedbackRequest's default.
     */
    fun sendFeedback(msg: String, img: String, book_id: String?, chapter_id: String?) {
        val request = FeedbackRequest()
        request.setMsg(msg)
        request.setImg(img)
        if (!book_id.isNullOrEmpty()) {
            request.setBook_id(book_id)
        }
        if (!chapter_id.isNullOrEmpty()) {
            request.setChapter_id(chapter_id)
        }
        RetrofitApi.MINE_API.feedback(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse> {
                override fun onSuccess(response: BaseResponse) {
                    response.setResponseName("sendFeedback")
                    when (response.getCode()) {
                        0 -> iView.onlineSuccess(response)
                        else -> iView.onlineError(response)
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
