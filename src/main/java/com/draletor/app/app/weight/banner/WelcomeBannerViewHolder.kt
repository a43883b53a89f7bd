/*
 * Binds each guide page: the page's data is a drawable resource id, which is shown in the layout's
 * banner image.
 */
package com.draletor.app.app.weight.banner

import android.view.View
import android.widget.ImageView
import com.draletor.app.R
import com.zhpan.bannerview.BaseViewHolder

class WelcomeBannerViewHolder(view: View) : BaseViewHolder<Int>(view) {
    override fun bindData(data: Int, position: Int, pageSize: Int) {
        itemView.findViewById<ImageView>(R.id.banner_image).setImageResource(data)
    }
}
