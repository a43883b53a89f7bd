package com.draletor.app.ui.fragment.web

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.JavascriptInterface
import com.qmuiteam.qmui.widget.webview.QMUIWebView
import org.json.JSONArray
import org.json.JSONObject

/**
 * QMUIWebView with the H5 bridge of the detail pages.
 * H5 → native: `_dsbridge.call("method", JSON.stringify({data: arg}))` (or "namespace.method") runs
 * the @JavascriptInterface method of that name on the object added for the namespace, with `data`
 * as its argument (its toString() is the JSON text); the answer is `{"code":0,"data":result}`,
 * code -1 when there is no such method.
 * Native → H5: callHandler calls the page's global function of that name with args and hands its result on as a JSONObject.
 */
@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
class MyQDWebView(context: Context?) : QMUIWebView(context) {

    private val javascriptObjects = HashMap<String, Any>()

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        addJavascriptInterface(Bridge(), "_dsbridge")
    }

    fun addJavascriptObject(obj: Any, namespace: String?) {
        javascriptObjects[namespace ?: ""] = obj
    }

    fun callHandler(method: String, args: Array<Any>, handler: (JSONObject?) -> Unit) {
        val script = "(function(){var f=window[${JSONObject.quote(method)}];" +
                "return f?f.apply(null,${JSONArray(args.toList())}):null})()"
        evaluateJavascript(script) { result -> handler(runCatching { JSONObject(result) }.getOrNull()) }
    }

    inner class Bridge {
        @JavascriptInterface
        fun call(methodName: String, argStr: String?): String {
            val dot = methodName.lastIndexOf('.')
            val target = javascriptObjects[if (dot < 0) "" else methodName.substring(0, dot)]
            val name = methodName.substring(dot + 1)
            val method = target?.javaClass?.methods?.firstOrNull {
                it.name == name && it.parameterTypes.size == 1 && it.isAnnotationPresent(JavascriptInterface::class.java)
            } ?: return JSONObject().put("code", -1).toString()
            val arg = if (argStr.isNullOrEmpty()) JSONObject.NULL else JSONObject(argStr).opt("data") ?: JSONObject.NULL
            return JSONObject().put("code", 0).put("data", method.invoke(target, arg)).toString()
        }
    }
}
