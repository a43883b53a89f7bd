/*
 * A centered pop-up that shows the popup_caogao layout and passes taps on its two regions to the
 * listener as codes: the right region sends 1 and the left sends 2.
 */
package com.draletor.app.ui.fragment.edit

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import com.lxj.xpopup.core.CenterPopupView
import com.draletor.app.R

@SuppressLint("ViewConstructor")
class CaoGaoPop(context: Context, val listener: OnClickBottomBtnListener) :
    CenterPopupView(context) {

    override fun onCreate() {
        super.onCreate()
        // The views are looked up after super.onCreate(), which inflates the layout from
        // getImplLayoutId.
        findViewById<LinearLayout>(R.id.popup_right).setOnClickListener {
            listener.onClickBottomBtn(1)

        }

        findViewById<LinearLayout>(R.id.popup_left).setOnClickListener {
            listener.onClickBottomBtn(2)
        }
    }

    override fun getImplLayoutId(): Int = R.layout.popup_caogao
    override fun getMaxWidth(): Int {
        return 0
    }


    /**
     * The popup does not dismiss itself on either tap, so the listener must close it if it should
     * close.
     */
    interface OnClickBottomBtnListener {
        fun onClickBottomBtn(type: Int)
    }
}
