/*
 * Declares the Retrofit endpoints for the user profile, feedback and image upload, each returning
 * an RxJava Single that emits one parsed response or an error. feedback() posts its request as the
 * body, and getFeedback() reads messages from the same path with GET.
 */
package com.cyveto.baonovel.mine.api

import com.cyveto.baonovel.mine.api.bean.FeedbackRequest
import com.cyveto.baonovel.mine.api.bean.FeedbackResponse
import com.cyveto.baonovel.mine.api.bean.SendFeedbackResponse
import com.cyveto.baonovel.mine.api.bean.UploadImgResponse
import com.cyveto.baonovel.mine.api.bean.UserInfoResponse

import io.reactivex.Single

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface MineApi {

    @GET("v1/user/info")
    fun getInfo(): Single<UserInfoResponse>

    @POST("v1/user/feedback")
    fun feedback(@Body request: FeedbackRequest): Single<SendFeedbackResponse>

    @GET("v1/user/feedback")
    fun getFeedback(): Single<FeedbackResponse>

    /**
     * Sent as a multipart form: a file_type text part plus the file part, whose part name comes
     * from the MultipartBody.Part itself.
     */
    @Multipart
    @POST("v1/upload/image")
    fun uploadImg(
        @Part("file_type") fileType: RequestBody,
    @Part file: MultipartBody.Part,
    ): Single<UploadImgResponse>
}
