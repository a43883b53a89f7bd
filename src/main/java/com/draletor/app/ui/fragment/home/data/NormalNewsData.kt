package com.draletor.app.ui.fragment.home.data

/** One hot post, shown by its title. */
data class NormalNewsData(var title: String)
