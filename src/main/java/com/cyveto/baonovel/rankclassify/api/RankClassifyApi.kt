/*
 * Retrofit interface whose four GET calls each fetch the absolute URL passed in and emit one
 * Des3Bean; callers build every URL, so the routing lives in the models.
 */
package com.cyveto.baonovel.rankclassify.api

import com.cyveto.baonovel.start.api.bean.Des3Bean

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Url

interface RankClassifyApi{

    /**
     * 获取排行分类
     */
    @GET
    fun getRankClassify(@Url url:String): Single<Des3Bean>

    /**
     * 获取分类
     */
    @GET
    fun getClassify(@Url url:String): Single<Des3Bean>

    /**
     * 获取排行书籍
     */
    @GET
    fun getRankBook(@Url url:String): Single<Des3Bean>

    /**
     * 获取分类书籍
     */
    @GET
    fun getClassifyBook(@Url url:String): Single<Des3Bean>
}
