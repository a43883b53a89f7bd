package com.draletor.app.edit

import android.Manifest
import android.app.Activity
import android.app.Application
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.draletor.app.AppTest
import com.draletor.app.R
import com.draletor.app.ui.activity.MainActivity
import com.draletor.app.viewmodel.request.RequestAriticleViewModel
import com.draletor.mvvm.util.CacheUtil
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import java.io.File
import java.net.URL
import jp.wasabeef.richeditor.RichEditor2
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** What the editor tests share: the create popup, the editor page's side, the picture picker's answer. */
abstract class EditorTest : AppTest() {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Each test starts logged out with no subscribers left on EventBus by earlier tests' screens. */
    @org.junit.Before
    fun freshState() {
        CacheUtil.setIsLogin(false)
        CacheUtil.setUser(null)
        org.greenrobot.eventbus.EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Home's create button, then the popup's entry ([R.id.popup_article] / [R.id.popup_trends]). */
    fun createFromHome(main: MainActivity, entry: Int): Fragment {
        main.findViewById<View>(R.id.iv_home_head_add).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(entry).performClick()
        advance(100)
        return currentFragment(main)
    }

    /** The editor page finished loading: RichEditor's WebViewClient hears it as from the WebView. */
    fun pageLoaded(editor: RichEditor2) = shadowOf(editor).webViewClient.onPageFinished(editor, "file:///android_asset/editor.html")

    /** The page's script reports through a URL: "re-callback://" + body, "re-state://" + the caret's formats. */
    fun pageReports(editor: RichEditor2, scheme: String, text: String) =
        shadowOf(editor).webViewClient.shouldOverrideUrlLoading(editor, scheme + Uri.encode(text))

    fun js(editor: RichEditor2): String = shadowOf(editor).lastEvaluatedJavascript

    /** Taps [id] under [root]; returns the script the tap ran in [editor]. */
    fun tap(root: View, id: Int, editor: RichEditor2): String { root.findViewById<View>(id).performClick(); return js(editor) }

    /** A picture file and the LocalMedia the gallery hands over for it. */
    fun picture(name: String, w: Int = 800, h: Int = 600): LocalMedia {
        val file = File(app.cacheDir, name).apply { writeBytes("picture $name".toByteArray()) }
        return LocalMedia().apply { path = file.path; realPath = file.path; width = w; height = h; size = file.length(); mimeType = "image/jpeg" }
    }

    fun grantPictures() = shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)

    /**
     * Answers the gallery the app opened: PictureSelector keeps the caller's OnResultCallbackListener in
     * PictureSelectionConfig.listener and hands it the chosen pictures when the user confirms.
     */
    fun pick(from: Activity, vararg media: LocalMedia): PictureSelectionConfig {
        val intent = shadowOf(from).nextStartedActivity
        check(intent?.component?.className?.startsWith("com.luck.picture.lib.PictureSelector") == true) { "no gallery opened: $intent" }
        val config = PictureSelectionConfig.getInstance()
        PictureSelectionConfig.listener.onResult(media.toMutableList())
        return config
    }

    /** Follows a nav action of the graph and shows its destination. */
    fun go(main: MainActivity, action: Int, args: android.os.Bundle? = null): Fragment {
        nav(main).navigate(action, args)
        advance(100)
        return currentFragment(main)
    }

    fun fetch(url: String): String = URL(url).readBytes().toString(Charsets.UTF_8)

    /** The row views of a list once laid out. */
    fun rows(list: RecyclerView): List<View> {
        advance(50)
        // Laid out tall enough for every row: a list inside a pager or another list may get no height here.
        list.measure(View.MeasureSpec.makeMeasureSpec(maxOf(list.width, 720), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(list.left, list.top, list.left + list.measuredWidth, list.top + list.measuredHeight)
        return (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
    }

    /** Every list under [view], pages of a pager's list included. */
    fun lists(view: View): List<RecyclerView> = (if (view is RecyclerView) listOf(view) else emptyList()) +
        if (view is android.view.ViewGroup) (0 until view.childCount).flatMap { lists(view.getChildAt(it)) } else emptyList()

    /** The names of the rows showing the chosen mark ([check] holds ic_guanzhu_s). */
    fun chosen(list: RecyclerView, check: Int, name: Int): List<String> = rows(list)
        .filter { shadowOf(it.findViewById<ImageView>(check).drawable).createdFromResId == R.mipmap.ic_guanzhu_s }
        .map { it.findViewById<TextView>(name).text.toString() }

    /** A draft saved on the server through the app's own view model, as the editor's draft popup does. */
    fun saveDraft(title: String, content: String, cover: String, topicID: String): Long {
        val vm = RequestAriticleViewModel()
        vm.submitCreativeArticle(cover, title, "0", "", content, "1", "0", "", "", "", "", topicID)
        waitUntil("draft saved") { vm.submitCreativeArticleViewModel.value != null }
        return vm.submitCreativeArticleViewModel.value!!.info.aid.toLong()
    }

    fun assertToast(expected: String) = assertEquals(expected, latestToast())
}
