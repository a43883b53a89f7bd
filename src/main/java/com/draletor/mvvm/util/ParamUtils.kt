package com.draletor.mvvm.util

object ParamUtils {

    /** The entries sorted ascending by key. */
    fun sortMapAscByKey(map: Map<String, String>): Map<String, String> = map.toSortedMap()

    /** "k1=v1&k2=v2..." in the map's order. */
    fun getMapValues(map: Map<String, String>): String = map.entries.joinToString("&") { "${it.key}=${it.value}" }
}
