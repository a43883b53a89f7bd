/*
 * Lets OkHttp serve cached responses while offline and rewrites response cache headers. When the
 * network check fails, the request is forced to use the cache. The response then gets either a
 * one-hour max-age or an only-if-cached max-stale of day days.
 */
package com.draletor.mvvm.network.interceptor

import com.draletor.mvvm.base.appContext
import com.draletor.mvvm.network.NetworkUtil
import java.io.IOException
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class CacheInterceptor(var day: Int = 7) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request: Request = chain.request()

        /*
        * 断网的情况下读取cache数据
        * */
        if (!NetworkUtil.isNetworkAvailable(appContext)) {
            request = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .build()
        }

        val response: Response = chain.proceed(request)
        // Network state is checked again after proceed, so the header choice follows the state at
        // response time rather than the request-time check.
        return if (NetworkUtil.isNetworkAvailable(appContext)) {
            // 3600 seconds, so a cached copy counts as fresh for one hour.
            val maxAge = 60 * 60
            response.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", "public, max-age=$maxAge")
                    .build()
        } else {
            // With the default day = 7 this is 60*60*24*7 = 604800 seconds.
            val maxStale = 60 * 60 * 24 * day
            response.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", "public, only-if-cached, max-stale=$maxStale")
                    .build()
        }
    }
}
