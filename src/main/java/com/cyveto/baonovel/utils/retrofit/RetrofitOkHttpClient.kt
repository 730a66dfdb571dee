package com.cyveto.baonovel.utils.retrofit

import com.cyveto.baonovel.utils.SharedPreferencesTool
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/** OkHttp client shared by both Retrofit clients; sends the stored user token as header "token". */
internal val okHttpClient: OkHttpClient by lazy {
    OkHttpClient.Builder().addInterceptor { chain ->
        val token = SharedPreferencesTool.getSharedPreferencesString("USER_TOKEN")
        val request = chain.request().newBuilder()
        if (!token.isNullOrEmpty()) request.header("token", token)
        chain.proceed(request.build())
    }.build()
}

internal fun buildRetrofit(baseUrl: String): Retrofit = Retrofit.Builder()
    .baseUrl(baseUrl)
    .client(okHttpClient)
    .addConverterFactory(ScalarsConverterFactory.create())
    .addConverterFactory(GsonConverterFactory.create())
    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
    .build()

/** Client of BASE_URL. */
object RetrofitOkHttpClient {
    var retrofit: Retrofit = buildRetrofit(BASE_URL)
        private set

    /** Rebuilds the client after BASE_URL changed. */
    fun createRetrofit() {
        retrofit = buildRetrofit(BASE_URL)
    }
}

/** Client of BASE_NOVEL_URL. */
object NovelRetrofitHttpClient {
    var retrofit: Retrofit = buildRetrofit(BASE_NOVEL_URL)
        private set

    /** Rebuilds the client after BASE_NOVEL_URL changed. */
    fun createRetrofit() {
        retrofit = buildRetrofit(BASE_NOVEL_URL)
    }
}
