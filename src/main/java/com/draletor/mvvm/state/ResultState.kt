package com.draletor.mvvm.state

import androidx.lifecycle.MutableLiveData
import com.draletor.mvvm.network.AppException
import com.draletor.mvvm.network.BaseResponse

/** The state of one request, posted to a MutableLiveData and read with parseState. */
sealed class ResultState<out T> {
    companion object {
        fun <T> onAppSuccess(data: T): ResultState<T> = Success(data)
        fun <T> onAppLoading(loadingMessage: String): ResultState<T> = Loading(loadingMessage)
        fun <T> onAppError(error: AppException): ResultState<T> = Error(error)
    }

    data class Loading(val loadingMessage: String) : ResultState<Nothing>()
    data class Success<out T>(val data: T) : ResultState<T>()
    data class Error(val error: AppException) : ResultState<Nothing>()
}

/** Posts the answer: its data when it succeeded, else an error with the server's code and message. */
fun <T> MutableLiveData<ResultState<T>>.paresResult(result: BaseResponse<T>) {
    value = if (result.isSucces) ResultState.onAppSuccess(result.responseData)
    else ResultState.onAppError(AppException(result.responseCode, result.responseMsg ?: ""))
}

fun <T> MutableLiveData<ResultState<T>>.paresException(e: Throwable) {
    value = ResultState.onAppError(AppException.of(e))
}
