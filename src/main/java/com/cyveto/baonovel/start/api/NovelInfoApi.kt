/*
 * Retrofit endpoints that fetch book detail, chapters and content from full URLs the caller
 * passes, each answered as an RxJava Single of Des3Bean.
 */
package com.cyveto.baonovel.start.api

import com.cyveto.baonovel.start.api.bean.Des3Bean
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Url

interface NovelInfoApi {
    
    @GET()
    fun getBookDetail(@Url url: String): Single<Des3Bean>

    @GET()
    fun getBookChapter(@Url url: String): Single<Des3Bean>

    @GET()
    fun getBookContent(@Url url: String): Single<Des3Bean>

}
