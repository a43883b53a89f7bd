/*
 * Builds the one ApiService lazily and points every request at a single server address read from a
 * system property. The OkHttp client keeps an on-disk response cache of 10 MiB and runs
 * ServerInterceptor, then SignInterceptor, then CacheInterceptor, with 10-second connect, read and
 * write timeouts.
 */
package com.draletor.app.app.network

import com.draletor.mvvm.base.appContext
import com.draletor.mvvm.network.interceptor.CacheInterceptor
import com.draletor.mvvm.network.interceptor.SignInterceptor
import com.google.gson.GsonBuilder
import okhttp3.Cache
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.util.concurrent.TimeUnit

/** The server every request goes to: system property `draletor.server`. */
fun serverUrl(): String = System.getProperty("draletor.server", "http://127.0.0.1:8765/")!!

/**
 * First use reads appContext.cacheDir, so it must come after App.onCreate has set appContext.
 */
val apiService: ApiService by lazy {
    val client = OkHttpClient.Builder()
        .cache(Cache(File(appContext.cacheDir, "http_cache"), 10L * 1024 * 1024))
        .addInterceptor(ServerInterceptor())
        .addInterceptor(SignInterceptor())
        .addInterceptor(CacheInterceptor())
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .build()
    // Retrofit requires the base URL to end in "/", so a configured server address without a
    // trailing slash throws IllegalArgumentException here.
    Retrofit.Builder()
        .baseUrl(serverUrl())
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
        .build()
        .create(ApiService::class.java)
}

/** Sends every request to the server address, keeping path and query (the code's hosts are placeholders). */
class ServerInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
        val request = chain.request()
        val server = serverUrl().toHttpUrl()
        // Only scheme, host and port change, so path and query survive. A full @Url address keeps
        // its own path, and any path in the server address is ignored.
        val url = request.url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build()
        return chain.proceed(request.newBuilder().url(url).build())
    }
}
