package com.draletor.app.data.model.bean

/** A to-do entry; status 1 is finished, isDone marks an expired one, priority picks the tag colour. */
data class TodoResponse(
    val title: String,
    val content: String,
    val dateStr: String,
    val isDone: Boolean,
    val priority: Int,
    val status: Int
)
