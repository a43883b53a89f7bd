/*
 * Shows a preference row with a circle that previews the color from SettingUtil.getColor. The
 * circle is found and painted each time the row's view holder binds. setView repaints the circle
 * that was found last, without a rebind.
 */
package com.draletor.app.app.weight.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.draletor.app.R
import com.draletor.app.app.util.SettingUtil

/**
 * ProjectName: 配置Item图标
 */
class IconPreference(context: Context, attrs: AttributeSet) : Preference(context, attrs) {

    /**
     * Set only in onBindViewHolder, so setView does nothing until the row has been bound once.
     */
    var circleImageView: MyColorCircleView? = null

    init {
        widgetLayoutResource = R.layout.item_icon_preference_preview
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        val color = SettingUtil.getColor(context)
        circleImageView = holder?.itemView?.findViewById(R.id.iv_preview)
        circleImageView?.setColor(color)
        circleImageView?.setBorder(color)
    }

    fun setView() {

        val color = SettingUtil.getColor(context)
        circleImageView?.setColor(color)
        circleImageView?.setBorder(color)
    }

}
