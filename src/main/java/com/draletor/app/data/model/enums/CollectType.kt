package com.draletor.app.data.model.enums

/** What a collect acts on: an in-site article or an outside link. */
enum class CollectType(val type: Int) {
    Ariticle(1),
    Url(2)
}
