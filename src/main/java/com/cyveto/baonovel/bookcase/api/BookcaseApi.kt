/*
 * Declares the Retrofit endpoints behind the bookcase, search, history and chapter-feedback
 * features, each returning an RxJava Single. Paged calls take p as the page and psize as the page
 * size.
 */
package com.cyveto.baonovel.bookcase.api

import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.bookcase.api.bean.BookcaseResponse
import com.cyveto.baonovel.bookcase.api.bean.ChapterFeedbackRequest
import com.cyveto.baonovel.bookcase.api.bean.DeleteBookRequest
import com.cyveto.baonovel.bookcase.api.bean.HistoryResponse
import com.cyveto.baonovel.bookcase.api.bean.SearchResultKeyResponse
import com.cyveto.baonovel.bookcase.api.bean.SearchResultResponse
import com.cyveto.baonovel.start.api.bean.Des3Bean

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface BookcaseApi {


    // 书架
    @GET("v1/book/shelf")
    fun getBookcase(@Query("p") p: Int, @Query("psize") psize: Int): Single<BookcaseResponse>

    // 删除书架中的书
    @HTTP(method = "DELETE", path = "v1/book/shelf", hasBody = true)
    fun deleteBook(@Body request: DeleteBookRequest): Single<BaseResponse>

    // 搜索书关键词提示
    @GET("v1/book/tip")
    fun getSearchKeyList(
        @Query("k") k: String,
        @Query("psize") psize: Int,
        @Query("p") p: Int
    ):
            Single<SearchResultKeyResponse>


    // 搜索书列表
    @GET("v1/book/list")
    fun getSearchList(@Query("k") k: String,
    @Query("psize") psize: Int,
    @Query("p") p: Int
    ): Single<SearchResultResponse>

    // 书架推荐
    @GET
    fun getBookcaseRecommend(@Url url: String): Single<Des3Bean>


    // 新书
    @GET
    fun getRecommendBook(@Url url: String): Single<Des3Bean>

    // 推荐
    @GET
    fun getRecommend(@Url url: String): Single<Des3Bean>

    // 浏览历史（浏览记录）
    @GET("v1/book/history")
    fun getHistoryList(
        @Query("psize") psize: Int,
        @Query("p") p: Int
    ):

            Single<HistoryResponse>

    // 章节错误反馈
    @POST("v1/book/report")
    fun chapterFeedback(
        @Body request: ChapterFeedbackRequest
    ):

            Single<BaseResponse>
}
