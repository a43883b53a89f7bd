package com.draletor.app.guangchang.model

/** Draft of the copy being written, saved as JSON per user. */
class CacheGuangChang {
    var content: String? = null
    var source: String? = null
    var imagePath: String? = null
}
