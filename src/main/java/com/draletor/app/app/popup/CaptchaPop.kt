/*
 * Shows a centered captcha dialog that renders an SVG captcha image and reports user actions
 * through one listener callback. onCreate binds the views, wires the cancel, submit and image taps
 * to listener codes 0, 1 and 2, then draws the initial imageData. setYzmUI can be called again
 * later with a fresh data string to replace the image, which relies on onCreate having bound
 * popup_captcha first.
 */
package com.draletor.app.app.popup

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Base64
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException
import com.lxj.xpopup.core.CenterPopupView
import com.draletor.app.R
import com.draletor.app.app.ext.toast
import com.draletor.app.ext.DisplayUtil
import com.draletor.app.utils.StringUtils

import java.nio.charset.StandardCharsets

class CaptchaPop(context: Context,  val listener: OnClickBottomBtnListener, val imageData: String= ""): CenterPopupView(context) {
    var popup_captcha: ImageView? =null
    var popup_yzm: EditText? =null
    /**
     * Receives 0 with an empty code on cancel, 1 with the typed text on submit, and 2 with an
     * empty code when a new image is wanted.
     */
    interface OnClickBottomBtnListener {
        fun onClickBottomBtn(type: Int, vertifyCode: String)
    }
    override fun getImplLayoutId(): Int {
        return R.layout.popup_captcha
    }

    override fun getMaxWidth(): Int {
        return 0
    }

    override fun onCreate() {
        super.onCreate()
        popup_captcha = findViewById<ImageView>(R.id.popup_captcha)
        popup_yzm =  findViewById<EditText>(R.id.popup_yzm)
        findViewById<ImageView>(R.id.pop_cancel).setOnClickListener {
            listener.onClickBottomBtn(0, "")
        }

        findViewById<TextView>(R.id.popup_submit).setOnClickListener {
            val  vertifyCode = popup_yzm!!.text.toString();
            // An empty entry shows a toast and returns without calling the listener, so type 1 is
            // only sent with a non-empty code.
            if (StringUtils.isEmpty(vertifyCode)) {
                "请输入验证码".toast()
                return@setOnClickListener
            } else {
                listener.onClickBottomBtn(1, popup_yzm!!.text.toString())
            }
        }
        // Tapping the captcha image asks for a new one
        popup_captcha!!.setOnClickListener {
            listener.onClickBottomBtn(2, "")
        }


        setYzmUI(imageData)
    }

    fun setYzmUI(imageData: String) {
        // Nothing is loaded for an empty string, so the previous image stays in place.
        if (StringUtils.isNotNull(imageData)) {
            val glide = Glide.with(context);
            val reg1 = glide.load(imageFromString(imageData))
            reg1.into(popup_captcha!!)
        }
    }

    // Decodes a base64 data URI holding an SVG and renders it on a white bitmap
    @Throws(SVGParseException::class)
    fun imageFromString(imageData: String): Bitmap  {
        // With no comma indexOf gives -1, so the substring starts at 0 and the whole string is
        // decoded as base64.
        val startIndex: Int = imageData.indexOf(",")
        val endIndex: Int = imageData.length
        val result: String = imageData.substring(startIndex + 1, endIndex)
        val svg =   SVG.getFromString(String(Base64.decode(result.toByteArray(), Base64.DEFAULT), StandardCharsets.UTF_8));
        // AndroidSVG reports -1 when the document declares no size, so a fixed 89 by 30 dp box is
        // used instead.
        val bitWidth = if(svg.documentWidth !=  -1f ) svg.documentWidth else  DisplayUtil.dip2px(context, 89f)
        val bitHeight = if(svg.documentHeight !=  -1f ) svg.documentHeight else DisplayUtil.dip2px(context, 30f)
        // Fractional sizes round up, so a 120.2 by 40.5 document gets a 121 by 41 pixel bitmap.
        val bitmap = Bitmap.createBitmap( Math.ceil(bitWidth.toDouble()).toInt(), Math.ceil(bitHeight.toDouble()).toInt(), Bitmap.Config.ARGB_8888);
        val canvas = Canvas(bitmap);
        // Gives the image an opaque white background in place of the new bitmap's transparent
        // pixels.
        canvas.drawRGB(255, 255, 255);
        svg.renderToCanvas(canvas);
        return bitmap
    }
}
