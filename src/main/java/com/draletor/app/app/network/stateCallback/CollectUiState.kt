package com.draletor.app.app.network.stateCallback

/** Result of a collect/uncollect request: the collected flag after it, for the item id. */
data class CollectUiState(
    val isSuccess: Boolean = true,
    val collect: Boolean = false,
    val id: Int = -1,
    val errorMsg: String = ""
)
