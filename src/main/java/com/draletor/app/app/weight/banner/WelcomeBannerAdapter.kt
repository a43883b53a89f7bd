package com.draletor.app.app.weight.banner

import android.view.View
import android.view.ViewGroup
import com.draletor.app.R
import com.zhpan.bannerview.BaseBannerAdapter

/** Guide pages of the welcome screen: one full-screen picture (a drawable id) per page. */
class WelcomeBannerAdapter : BaseBannerAdapter<Int, WelcomeBannerViewHolder>() {
    override fun getLayoutId(viewType: Int): Int = R.layout.banner_itemwelcome

    override fun createViewHolder(parent: ViewGroup, itemView: View, viewType: Int) = WelcomeBannerViewHolder(itemView)
}
