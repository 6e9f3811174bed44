package com.pelletra.network.net

import android.content.Context
import com.pelletra.watch.BuildConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import unnamed.HeaderInterceptor
import java.util.concurrent.TimeUnit

/**
 * Retrofit for the app's REST backend (BuildConfig.HOST, or the address ServerSetting gives): every request
 * passes HeaderInterceptor, which signs it and adds the token and device headers. The Application calls
 * init before the first API is created.
 */
object HttpUtils {
    private lateinit var context: Context

    private val retrofit: Retrofit by lazy {
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .addInterceptor(HeaderInterceptor(context))
            .build()
        Retrofit.Builder()
            .baseUrl(ServerSetting.url(BuildConfig.HOST))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun <T> create(service: Class<T>): T = retrofit.create(service)
}
