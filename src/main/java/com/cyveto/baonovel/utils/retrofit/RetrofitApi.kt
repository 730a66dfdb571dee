/*
 * Service interfaces of the app's two Retrofit clients, read fresh on every access. Each property
 * read calls create(), so a caller that keeps the result stays on the old client after
 * createRetrofit(). NOVEL_INFO_API is the only one that uses NovelRetrofitHttpClient.
 */
package com.cyveto.baonovel.utils.retrofit

import com.cyveto.baonovel.bookcase.api.BookcaseApi
import com.cyveto.baonovel.library.api.LibraryApi
import com.cyveto.baonovel.mine.api.MineApi
import com.cyveto.baonovel.rankclassify.api.RankClassifyApi
import com.cyveto.baonovel.start.api.NovelInfoApi
import com.cyveto.baonovel.start.api.StartApi

/** The APIs of the clients as they are now, so a createRetrofit() is seen by the next call. */
object RetrofitApi {
    /**
     * Every read builds a new proxy object, so reading in a loop repeats that work.
     */
    val START_API: StartApi get() = RetrofitOkHttpClient.retrofit.create(StartApi::class.java)
    val BOOKCASE_API: BookcaseApi get() = RetrofitOkHttpClient.retrofit.create(BookcaseApi::class.java)
    val LIBRARY_API: LibraryApi get() = RetrofitOkHttpClient.retrofit.create(LibraryApi::class.java)
    val MINE_API: MineApi get() = RetrofitOkHttpClient.retrofit.create(MineApi::class.java)
    val RANK_CLASSIFY_API: RankClassifyApi get() = RetrofitOkHttpClient.retrofit.create(RankClassifyApi::class.java)
    val NOVEL_INFO_API: NovelInfoApi get() = NovelRetrofitHttpClient.retrofit.create(NovelInfoApi::class.java)
}
