package com.draletor.app.app.network

/** Function form of [apiService]. */
fun getApiService(): ApiService = apiService
