/*
 * Holds a list of strings tagged with a numeric type that defaults to 1.
 */
package com.draletor.app.ui.fragment.edit.data

data class TopicDetailsLast(
    val type: Int = 1,
    var list: List<String>
)
