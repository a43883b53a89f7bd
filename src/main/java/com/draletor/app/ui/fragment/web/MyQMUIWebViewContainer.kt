package com.draletor.app.ui.fragment.web

import android.content.Context
import android.util.AttributeSet
import com.qmuiteam.qmui.widget.webview.QMUIWebViewContainer

/** Layout container of the detail pages' [MyQDWebView] (fragment_webview_explorer, fragment_webview_common). */
class MyQMUIWebViewContainer(context: Context, attrs: AttributeSet?) : QMUIWebViewContainer(context, attrs)
