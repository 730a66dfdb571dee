/*
 * Declares the Retrofit endpoints for the book library: book detail, channel sections,
 * similar-book recommendations, adding to the shelf and posting read history. Every call returns
 * an RxJava Single that emits one response or an error, and nothing is sent until it is
 * subscribed.
 */
package com.cyveto.baonovel.library.api

import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.bookcase.api.bean.BookRecommendResponse
import com.cyveto.baonovel.library.api.bean.BookDetailsResponse
import com.cyveto.baonovel.library.api.bean.ChannelListResponse
import com.cyveto.baonovel.library.api.bean.ReadRecordRequest
import com.cyveto.baonovel.library.bean.JoinBookRequest
import com.cyveto.baonovel.start.api.bean.Des3Bean

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface LibraryApi {
    /**
     * 图书详情
     */
    @GET("v1/book/detail")
    fun getBookDetail(@Query("book_id") book_id: String): Single<BookDetailsResponse>

    /**
     * 多频道专区
     */
    @GET("v1/chan/book")
    fun getColumnList(@Query("chan_id") pid: String, @Query("p") p: String, @Query("psize") psize: String): Single<ChannelListResponse>

    /**
     * 相似作品推荐
     */
    @GET("v1/book/recommend")
    fun getRecommend(@Query("category_id") category_id: String, @Query("psize") psize: String): Single<BookRecommendResponse>

    /**
     * 添加书籍到书架
     */
    @POST("v1/book/shelf")
    fun joinBook(@Body request: JoinBookRequest): Single<BaseResponse>

    /**
     * 提交阅读记录
     */
    @POST("v1/book/history")
    fun readRecord(@Body request: ReadRecordRequest): Single<BaseResponse>

    /**
     * 获取频道列表
     */
    @GET
    fun getChannelList(@Url url: String): Single<Des3Bean>

    /**
     * 获取频道更多列表
     */
    @GET
    fun getChannelMoreList(@Url url: String): Single<Des3Bean>

    /**
     * 获取1频道数据页面
     */
    @GET
    fun getOneChannel(@Url url: String): Single<Des3Bean>
}
