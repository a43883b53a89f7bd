/*
 * Adds identity headers to each outgoing request and attaches a SHA-1 sign parameter computed over
 * the request parameters plus most of those headers. Form bodies and query strings take parallel
 * branches. Each branch merges parameters with headers, URL-encodes and sorts them, optionally
 * appends the auth token as key, hashes the result, and rebuilds the request with sign added.
 * Requests that already carry sign keep the new headers but are not re-signed.
 */
package com.draletor.mvvm.network.interceptor

import com.draletor.mvvm.base.appContext
import com.draletor.mvvm.network.TokenSingleton
import com.draletor.mvvm.util.BaseUtility
import com.draletor.mvvm.util.CacheUtil
import com.draletor.mvvm.util.ParamUtils
import com.draletor.mvvm.util.Sha1
import com.draletor.mvvm.util.TimeUtils
import java.io.IOException
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.UUID
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

class SignInterceptor(var day: Int = 7) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val packageVersionName = BaseUtility().getVersionName(appContext)

        val nounce = UUID.randomUUID().toString()
        val timestamp = TimeUtils.getUTCTime()
        val builder = request.newBuilder()
        builder.addHeader("nonce", nounce)

        // URLs containing getAppToken carry no authtoken header. Other requests get the current
        // singleton value, which may be empty.
        if (!request.url.toString().contains("getAppToken")) {
            builder.addHeader("authtoken", TokenSingleton.instance.authToken)
        }
        // The session token header is added only when the cached token is non-null and non-empty.
        if (null != CacheUtil.getToken() && CacheUtil.getToken()?.length!! > 0) {
            builder.addHeader("sessionToken", CacheUtil.getToken()!!)
        }

        builder.addHeader("timestamp", timestamp)
        builder.addHeader("version", "1.0")
        builder.addHeader("appVersion", packageVersionName!!)

        val uaInfo = BaseUtility().getUAInfo()
        // Removing first leaves a single User-Agent value instead of adding a second one beside
        // any existing header.
        builder.removeHeader("User-Agent")
        builder.addHeader("User-Agent", "$uaInfo Neihangjia/$packageVersionName")

        val signedRequest = builder.build()
        // Mirrors the signed headers in insertion order so they can join the signature. User-Agent
        // is not included.
        val headers: MutableMap<String, String> = LinkedHashMap<String, String>()
        headers["nonce"] = nounce
        headers["timestamp"] = timestamp
        if (!signedRequest.url.toString().contains("getAppToken")) {
            headers["authtoken"] = TokenSingleton.instance.authToken
        }
        if (null != CacheUtil.getToken() && CacheUtil.getToken()?.length!! > 0) {
            headers["sessionToken"] = CacheUtil.getToken()!!
        }

        headers["version"] = "1.0"
        headers["appVersion"] = packageVersionName

        if (signedRequest.body != null && signedRequest.body is FormBody) {
            val paramMap: MutableMap<String, String> = HashMap()
            val body: FormBody = signedRequest.body as FormBody
            val size: Int = body.size
            if (size > 0) {
                for (i in 0 until size) {
                    // Values are decoded so the map holds raw text, while names stay in their
                    // encoded form.
                    paramMap[body.encodedName(i)] = URLDecoder.decode(body.encodedValue(i), "utf-8")
                }
            }

            // When a sign parameter is already present, signing is skipped, but the request still
            // carries the new headers.
            if (paramMap.containsKey("sign")) {
                return chain.proceed(signedRequest)
            }

            // 签名串由请求参数和头部字段共同组成，头部字段优先
            val signMap: MutableMap<String, String> = LinkedHashMap()
            signMap.putAll(paramMap)
            // For a clashing key, putAll keeps the parameter's position in the LinkedHashMap but
            // takes the header value.
            signMap.putAll(headers)
            val encodedMap: MutableMap<String, String> = LinkedHashMap()
            signMap.map {
                var encode = URLEncoder.encode(it.value, "utf-8")
                // URLEncoder turns spaces into +. Swapping to %20 makes "a b" encode as a%20b.
                if (encode.contains("+")) {
                    encode = encode.replace("+", "%20")
                }
                encodedMap.put(it.key, encode)
            }
            // The encoded map passes through sortMapAscByKey before getMapValues builds the
            // pre-sign string.
            val prestring = ParamUtils.getMapValues(ParamUtils.sortMapAscByKey(encodedMap))
            var prestring_with_key = prestring
            // The key suffix is added only for non-token URLs with a non-empty token, giving
            // prestring&key=<token>.
            if (!signedRequest.url.toString().contains("getAppToken") && TokenSingleton.instance.authToken.length > 0) {
                val key = TokenSingleton.instance.authToken
                prestring_with_key = "$prestring&key=$key"
            }

            val sha = Sha1.getSha1(prestring_with_key)
            paramMap["sign"] = sha //生成sign字段存入请求参数paramMap中.

            val formBuilder: FormBody.Builder = FormBody.Builder()
            for (entry in paramMap.entries) {
                // Decoded values and the new sign are encoded again with URLEncoder, so spaces go
                // out as + in the body.
                formBuilder.addEncoded(entry.key, URLEncoder.encode(entry.value, "utf-8"))
            }
            // Same method and URL, with the rebuilt form body that now contains sign.
            return chain.proceed(signedRequest.newBuilder().method(signedRequest.method, formBuilder.build()).url(signedRequest.url).build())
        } else {
            //非表单请求把请求参数加入到请求的url中
            val oldHttpUrl: HttpUrl = signedRequest.url
            val paramMap: MutableMap<String, String> = HashMap()

            //把请求url中本身携带的参数添加到请求参数paramMap中.
            val names = oldHttpUrl.queryParameterNames
            for (name in names) {
                // queryParameter yields the decoded first value, so a repeated name contributes
                // one entry.
                oldHttpUrl.queryParameter(name)?.let {
                    paramMap[name] = it
                }
            }

            if (paramMap.containsKey("sign")) {
                return chain.proceed(signedRequest)
            }

            // 签名串由请求参数和头部字段共同组成，头部字段优先
            val signMap: MutableMap<String, String> = LinkedHashMap()
            signMap.putAll(paramMap)
            signMap.putAll(headers)
            val encodedMap: MutableMap<String, String> = LinkedHashMap()
            // Unlike the form branch, + from space encoding is kept here, so a value with spaces
            // is signed as a+b.
            signMap.map { encodedMap.put(it.key, URLEncoder.encode(it.value, "utf-8")) }

            val prestring = ParamUtils.getMapValues(ParamUtils.sortMapAscByKey(encodedMap))
            var prestring_with_key = prestring
            if (!signedRequest.url.toString().contains("getAppToken") && TokenSingleton.instance.authToken.length > 0) {
                val key = TokenSingleton.instance.authToken
                prestring_with_key = "$prestring&key=$key"
            }
            val sha = Sha1.getSha1(prestring_with_key)
            paramMap["sign"] = sha //生成sign字段存入请求参数paramMap中.

            //重建新的HttpUrl，需要重新设置的url部分
            val reBuildHttpUrl: HttpUrl.Builder = oldHttpUrl.newBuilder()
                    .scheme(oldHttpUrl.scheme)
                    .host(oldHttpUrl.host)

            for (entry in paramMap.entries) {
                // setQueryParameter replaces every existing value of a name, so repeated
                // parameters collapse to the single mapped value.
                reBuildHttpUrl.setQueryParameter(entry.key, entry.value)
            }
            // The body is passed through unchanged; only the URL gains sign.
            return chain.proceed(signedRequest.newBuilder().method(signedRequest.method, signedRequest.body).url(reBuildHttpUrl.build()).build())
        }
    }
}
