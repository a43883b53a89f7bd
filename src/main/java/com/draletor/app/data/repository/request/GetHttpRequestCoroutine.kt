package com.draletor.app.data.repository.request

/** Function form of [httpRequestCoroutine]. */
fun getHttpRequestCoroutine(): HttpRequestCoroutine = httpRequestCoroutine
