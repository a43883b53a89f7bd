/*
 * Exercises the share sheet and what it leads to: sharing one's own work to three platforms with
 * server counts, deleting that work, copying the link, the system chooser, forwarding, saving and
 * sending the poster, and the report form. The sheet is opened either from the headline article's
 * share icon or from the first row of the user's works in the writing centre. toastAfter pins each
 * expected toast to the action that caused it. Outcomes are then confirmed through the share
 * library's lastShare, Robolectric shadows, and server queries via stat and server.reports().
 */
package com.draletor.app.web

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.draletor.app.R
import com.draletor.app.ui.activity.MainActivity
import com.draletor.app.ui.fragment.MainFragment
import com.draletor.app.ui.fragment.me.WritingCenterChildFragment
import com.draletor.app.ui.fragment.me.WritingCenterFragment
import com.draletor.app.ui.fragment.share.ShareFragment
import com.draletor.app.ui.fragment.share.SharePosterFragment
import com.google.android.material.tabs.TabLayout
import com.hjq.permissions.Permission
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream

class ShareTest : WebTest() {
    private val article = "https://h5.app.example/site/detailArticle/2008"

    private fun click(root: View, id: Int) = root.findViewById<View>(id).performClick()

    private fun toastAfter(what: String, act: () -> Unit) {
        val before = ShadowToast.shownToastCount()
        act()
        // showedToast alone would also match an older toast with the same text, such as the
        // previous round's share message, so the toast count must also have grown past its value
        // before the action.
        waitUntil(what) { ShadowToast.shownToastCount() > before && ShadowToast.showedToast(what) }
    }

    private fun shareSheetOfHeadline(main: MainActivity): ShareFragment {
        click(openHeadline(main).requireView(), R.id.iv_share)
        // shown takes its type from the return type, ShareFragment.
        return shown(main)
    }

    /** Me tab -> 写作中心 -> the first of the user's articles (its row). */
    private fun ownWorkRow(main: MainActivity): Pair<RecyclerView, View> {
        main.findViewById<TabLayout>(R.id.tab_layout2).getTabAt(2)!!.select()
        val me = (currentFragment(main) as MainFragment).fragmentList[2]
        waitFor("me") { me.view?.findViewById<View>(R.id.layout_writingcenter) }.performClick()
        val center = waitFor("writing center") { currentFragment(main) as? WritingCenterFragment }
        val list = waitFor("own works") {
            // The works list belongs to the first WritingCenterChildFragment among the centre's
            // child fragments; waitFor holds until its adapter has items.
            center.childFragmentManager.fragments.filterIsInstance<WritingCenterChildFragment>().firstOrNull()?.view
                ?.let { find<RecyclerView>(it) }?.takeIf { it.adapter!!.itemCount > 0 }
        }
        return list to row(list, 0)
    }

    @Test
    fun sharingToWechatMomentsAndWeiboCountsOnTheServer() {
        login("13800000002")
        val main = launchMain()
        installWechat(main)
        val list = ownWorkRow(main).first
        val link = "https://h5.app.example/site/creativeArticle/4001"
        // withIndex supplies n, so after the first, second and third shares the server's share
        // count for work 4001 of type "2" must be 1, 2 and 3; counts build up across rounds.
        for ((n, share) in listOf(R.id.tv_weixin to Wechat.NAME, R.id.tv_pyq to WechatMoments.NAME, R.id.tv_weibo to SinaWeibo.NAME).withIndex()) {
            // The sheet is opened again each round because navigateUp at the round's end closes
            // it.
            click(row(list, 0), R.id.layout_share)
            val sheet = shown<ShareFragment>(main)
            toastAfter("分享完成") { click(sheet.requireView(), share.first) }
            assertTrue(share.second, ShareSDK.getPlatform(share.second).lastShare.values.contains(link))
            waitUntil("server counts") { stat("2", 4001)!!.countShare == n + 1 }
            nav(main).navigateUp()
        }
    }

    @Test
    fun ownerDeletesOwnWorkFromTheShareSheet() {
        login("13800000002")
        val main = launchMain()
        click(ownWorkRow(main).second, R.id.layout_share)
        val sheet = shown<ShareFragment>(main)
        // Delete shows only on one's own work; the headline sheet in another test expects it gone.
        assertEquals(View.VISIBLE, sheet.requireView().findViewById<View>(R.id.tv_del).visibility)
        toastAfter("删除成功") { click(sheet.requireView(), R.id.tv_del) }
        // stat answers null once the server no longer has the item.
        assertEquals(null, stat("2", 4001))
    }

    @Test
    fun shareSheetCopiesTheLinkSharesThroughTheSystemAndForwards() {
        login()
        val main = launchMain()
        val sheet = shareSheetOfHeadline(main)
        toastAfter("复制成功") { click(sheet.requireView(), R.id.tv_copylink) }
        val clipboard = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(article, clipboard.primaryClip!!.getItemAt(0).text.toString())
        click(sheet.requireView(), R.id.tv_more)
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps an intent whose text is a fixed sentence, not the article link.
        assertEquals("一起看看大家在聊什么", (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(View.GONE, sheet.requireView().findViewById<View>(R.id.tv_del).visibility)
        click(sheet.requireView(), R.id.tv_nhj)
        waitUntil("forward page") { destination(main) == R.id.forwardFragment }
    }

    @Test
    fun posterIsFetchedShownAndShared() {
        login()
        val main = launchMain()
        installWechat(main)
        click(shareSheetOfHeadline(main).requireView(), R.id.tv_poster)
        val poster = shown<SharePosterFragment>(main)
        val image = poster.requireView().findViewById<ImageView>(R.id.popup_image)
        waitUntil("poster shown") { image.drawable != null }
        val saved = ByteArrayOutputStream()
        // setNextDatabaseIdForInserts(0) makes the shadow's first insert end in "/1", the URI
        // registered here, so the saved image bytes land in saved.
        shadowOf(main.contentResolver).apply { setNextDatabaseIdForInserts(0); registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), saved) }
        // Storage and camera permissions are granted before saving, so the save does not stop at a
        // permission request.
        shadowOf(main.application).grantPermissions(Permission.WRITE_EXTERNAL_STORAGE, Permission.CAMERA)
        toastAfter("图片保存成功") { click(poster.requireView(), R.id.tv_savepic) }
        // Exactly one MediaStore insert is expected, named with digits and a .jpg ending.
        val insert = shadowOf(main.contentResolver).insertStatements.single()
        assertTrue(insert.contentValues.getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches(Regex("\\d+\\.jpg")))
        // Decoding what was written proves a real JPEG was saved, of the size the assertion fixes.
        val jpeg = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size())
        assertEquals(listOf(1008, 1792), listOf(jpeg.width, jpeg.height))
        toastAfter("分享完成") { click(poster.requireView(), R.id.tv_sendwx) }
        val shared = ShareSDK.getPlatform(Wechat.NAME).lastShare.values.map { it.toString() }
        // The deviceID value is not fixed in the test, so only the poster URL's prefix up to it is
        // matched.
        assertTrue(shared.toString(), shared.any { it.startsWith("https://h5.app.example/api/poster?source=3&type=0&aid=2008&deviceID=") })
        waitUntil("share counted") { stat("0", 2008)!!.countShare == 1 }
    }

    @Test
    fun reportNeedsAReasonCountsTheFreeTextAndReachesTheServer() {
        login()
        val main = launchMain()
        click(shareSheetOfHeadline(main).requireView(), R.id.tv_jb)
        waitUntil("report page") { destination(main) == R.id.reportFragment }
        val page = currentFragment(main).requireView()
        // Submitting with no reason chosen must toast and send nothing to the server.
        toastAfter("请选择举报原因") { click(page, R.id.tv_bar_right) }
        assertTrue(server.reports().isEmpty())

        // Choosing reason 6 reveals the free-text input.
        click(page, R.id.layout_report6)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.layout_input).visibility)
        val input = page.findViewById<EditText>(R.id.et_submit)
        input.requestFocus()
        // Typing 201 characters at the end must leave 200, and the counter must read "200/200".
        repeat(201) { input.setSelection(input.length()); input.text.insert(input.length(), "字") }
        assertEquals(200, input.length())
        assertEquals("200/200", page.findViewById<TextView>(R.id.tv_number).text.toString())
        toastAfter("提交成功") { click(page, R.id.tv_bar_right) }
        val report = server.reports().single()
        // causeType "6" follows layout_report6, originID is article 2008, and "1001" is the uid
        // the tests expect for the default login.
        assertEquals(listOf("0", "6", "2008", "1001", 200), listOf(report["contentType"], report["causeType"], report["originID"], report["uid"], report["content"]!!.length))
        // A successful report returns to the article page.
        waitUntil("back on the article") { destination(main) == R.id.webFragment }
    }
}
