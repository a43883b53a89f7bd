package com.draletor.app.ui.fragment.home.data

import com.draletor.app.ui.fragment.create.model.FollowFeedEntity

/** The banner row of the home list. */
data class HomeBannerBean(var banners: MutableList<FollowFeedEntity>)
