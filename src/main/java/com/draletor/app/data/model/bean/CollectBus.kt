package com.draletor.app.data.model.bean

/** Collect state of an article after a collect/uncollect, posted to other pages. */
data class CollectBus(val id: Int, val collect: Boolean)
