/*
 * Holds one lazily created HttpRequestCoroutine whose suspend methods pass their arguments
 * straight to apiService and return its ApiResponse unchanged, so callers must await them from a
 * coroutine.
 */
package com.draletor.app.data.repository.request

import com.draletor.app.app.network.apiService
import com.draletor.app.data.model.bean.AriticleResponse
import com.draletor.app.data.model.bean.PagerResponse
import com.draletor.mvvm.base.UserInfo
import com.draletor.mvvm.network.ApiResponse

/** Requests that are not a single ApiService call's worth of screen logic. */
val httpRequestCoroutine: HttpRequestCoroutine by lazy { HttpRequestCoroutine() }

/**
 * Created once, on the first read of httpRequestCoroutine.
 */
class HttpRequestCoroutine {
    suspend fun register(username: String, password: String): ApiResponse<UserInfo> =
        apiService.register(username, password)

    suspend fun getProjectData(pageNo: Int, cid: Long, isNew: Boolean): ApiResponse<PagerResponse<AriticleResponse>> =
        apiService.getProjectData(pageNo, cid, isNew)
}
