package com.draletor.mvvm.ext

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.base.viewmodel.BaseViewModel
import com.draletor.mvvm.network.AppException
import com.draletor.mvvm.network.BaseResponse
import com.draletor.mvvm.state.ResultState
import com.draletor.mvvm.state.paresException
import com.draletor.mvvm.state.paresResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows [resultState]: a loading state opens the loading dialog, success closes it and calls
 * [onSuccess] with the data, an error closes it and calls [onError].
 */
fun <T> BaseVmFragment<*>.parseState(
    resultState: ResultState<T>,
    onSuccess: (T) -> Unit,
    onError: ((AppException) -> Unit)? = null,
    onLoading: (() -> Unit)? = null
) {
    when (resultState) {
        is ResultState.Loading -> {
            showLoading(resultState.loadingMessage)
            onLoading?.invoke()
        }
        is ResultState.Success -> {
            dismissLoading()
            onSuccess(resultState.data)
        }
        is ResultState.Error -> {
            dismissLoading()
            onError?.invoke(resultState.error)
        }
    }
}

/** Requests [block] and posts loading, then the data or the error, to [resultState]. */
fun <T> BaseViewModel.request(
    block: suspend () -> BaseResponse<T>,
    resultState: MutableLiveData<ResultState<T>>,
    isShowDialog: Boolean = false,
    loadingMessage: String = "请求网络中..."
): Job = viewModelScope.launch {
    runCatching {
        if (isShowDialog) resultState.value = ResultState.onAppLoading(loadingMessage)
        withContext(Dispatchers.IO) { block() }
    }.onSuccess { resultState.paresResult(it) }
        .onFailure { resultState.paresException(it) }
}

/**
 * Requests [block]; a successful answer gives its data to [success], a failed answer (its code
 * and message) or a failed request gives an AppException to [error].
 */
fun <T> BaseViewModel.request(
    block: suspend () -> BaseResponse<T>,
    success: (T) -> Unit,
    error: (AppException) -> Unit = {},
    isShowDialog: Boolean = false,
    loadingMessage: String = "请求网络中..."
): Job {
    if (isShowDialog) loadingChange.showDialog.value = loadingMessage
    return viewModelScope.launch {
        runCatching { withContext(Dispatchers.IO) { block() } }
            .onSuccess { response ->
                if (isShowDialog) loadingChange.dismissDialog.value = false
                runCatching {
                    if (!response.isSucces) throw AppException(response.responseCode, response.responseMsg ?: "")
                    success(response.responseData)
                }.onFailure { error(AppException.of(it)) }
            }
            .onFailure {
                if (isShowDialog) loadingChange.dismissDialog.value = false
                error(AppException.of(it))
            }
    }
}

/** Requests [block] and gives the whole answer, unchecked, to [resultState]; a failed request goes to [error]. */
fun <T> BaseViewModel.requestNoCheck(
    block: suspend () -> T,
    resultState: (T) -> Unit,
    error: (AppException) -> Unit = {},
    isShowDialog: Boolean = false,
    loadingMessage: String = "请求网络中..."
): Job {
    if (isShowDialog) loadingChange.showDialog.value = loadingMessage
    return viewModelScope.launch {
        runCatching { withContext(Dispatchers.IO) { block() } }
            .onSuccess {
                if (isShowDialog) loadingChange.dismissDialog.value = false
                resultState(it)
            }
            .onFailure {
                if (isShowDialog) loadingChange.dismissDialog.value = false
                error(AppException.of(it))
            }
    }
}
