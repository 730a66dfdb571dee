/*
 * Retrofit endpoints used at startup and for the account. Three of them take a full URL at call
 * time, and the rest use fixed relative paths resolved against the Retrofit base URL. Every result
 * is an RxJava Single, so no request goes out until it is subscribed.
 */
package com.cyveto.baonovel.start.api

import com.cyveto.baonovel.mine.api.bean.UserInfoResponse
import com.cyveto.baonovel.reader.bean.VerifyAdRequest
import com.cyveto.baonovel.start.api.bean.Des3Bean
import com.cyveto.baonovel.start.api.bean.LoginRequest
import com.cyveto.baonovel.start.api.bean.LoginResponse
import com.cyveto.baonovel.start.api.bean.ModifyInfoRequest
import com.cyveto.baonovel.start.api.bean.ProtocolResponse
import com.cyveto.baonovel.start.api.bean.VerifyRequest
import com.cyveto.baonovel.start.api.bean.VerifyResponse
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Url

interface StartApi {

    /**
     * Unlike the other URL calls, this one returns the body as a plain String, not a Des3Bean.
     */
    @GET()
    fun getHostUrl(@Url url: String): Single<String>

    @GET()
    fun getNovelConfiguration(@Url url: String): Single<Des3Bean>

    @GET()
    fun getAd(@Url url: String): Single<Des3Bean>

    @GET("v1/agreement")
    fun getProtocol(): Single<ProtocolResponse>

    @POST("v1/verify")
    fun verifyApp(@Body request: VerifyRequest): Single<VerifyResponse>

    /**
     * Ad reports reuse the same response type as app verification.
     */
    @POST("v1/ad/report")
    fun verifyAd(@Body request: VerifyAdRequest): Single<VerifyResponse>

    @POST("v2/user/login")
    fun login(@Body request: LoginRequest): Single<LoginResponse>

    @PUT("v1/user/info")
    fun modifyInfo(@Body userInfo: ModifyInfoRequest): Single<UserInfoResponse>
}
