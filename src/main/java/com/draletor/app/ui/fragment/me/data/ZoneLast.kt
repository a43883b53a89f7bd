/*
 * Holds the strings that ZoneLastItem turns into tabs and pages, one per entry.
 */
package com.draletor.app.ui.fragment.me.data

data class ZoneLast(
    val type: Int = 1,
    var list: List<String>
)
