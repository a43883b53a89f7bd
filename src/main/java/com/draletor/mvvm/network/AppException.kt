package com.draletor.mvvm.network

import com.google.gson.JsonParseException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/** A failed request: the server's code and message, or the error that stopped it. */
class AppException(var errCode: Int, var errorMsg: String, var errorLog: String? = "", val throwable: Throwable? = null) :
    Exception(errorMsg) {

    companion object {
        /** Turns any error thrown while requesting into an AppException. */
        fun of(e: Throwable): AppException = when (e) {
            is AppException -> e
            is JsonParseException -> AppException(1001, "解析错误", e.message, e)
            is UnknownHostException, is ConnectException -> AppException(1002, "网络连接错误，请稍后重试", e.message, e)
            is SocketTimeoutException -> AppException(1006, "网络连接超时", e.message, e)
            is IOException -> AppException(1003, "网络错误", e.message, e)
            else -> AppException(1000, "未知错误", e.message, e)
        }
    }
}
