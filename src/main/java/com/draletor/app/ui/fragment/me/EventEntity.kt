/*
 * Serializable holder for an index, a login flag and a source string.
 */
package com.draletor.app.ui.fragment.me

import java.io.Serializable

class EventEntity() : Serializable {
    var index: Int = 0
    var isLogin: Boolean = false
    var from: String = ""
}
