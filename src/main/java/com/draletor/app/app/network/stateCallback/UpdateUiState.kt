package com.draletor.app.app.network.stateCallback

/** Result of an update request, carrying the caller's data back (e.g. the list position). */
data class UpdateUiState<T>(
    val isSuccess: Boolean = true,
    val data: T,
    val errorMsg: String = ""
)
