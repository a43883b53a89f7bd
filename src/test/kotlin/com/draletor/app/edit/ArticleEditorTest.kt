/*
 * Walks the article editor end to end. Step one is a RichEditor2 page: toolbar taps are checked by
 * the JavaScript they evaluate, and the page's side is played by pageLoaded and pageReports. Step
 * two, EditArticleFragment, takes the title, cover and topic, and publishing or saving a draft
 * lands in server.items(). Uploaded pictures are checked by fetching them back and comparing them
 * with the bytes picture() wrote. The order follows the app's: a body must have been reported
 * before "下一步", and a tap must have opened the gallery before pick answers it.
 */
package com.draletor.app.edit

import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.draletor.app.R
import com.draletor.app.ui.fragment.MainFragment
import com.draletor.app.ui.fragment.edit.EditArticleFragment
import com.draletor.app.ui.fragment.edit.EditFragment2
import com.draletor.app.ui.fragment.me.DarftFragment
import com.draletor.app.ui.fragment.me.WritingCenterFragment
import com.luck.picture.lib.entity.LocalMedia
import jp.wasabeef.richeditor.RichEditor2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ArticleEditorTest : EditorTest() {

    /**
     * The drafts page's list, found by its view id.
     */
    private fun list(drafts: DarftFragment) = drafts.requireView().findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * Returns the resource id the button's drawable was created from, which is how pressed and
     * normal icons are told apart.
     */
    private fun icon(view: View, id: Int) = shadowOf((view.findViewById<ImageButton>(id)).drawable).createdFromResId

    @Test
    fun bodyIsFormattedThroughTheEditorAndPicturesAreUploadedAndInserted() {
        login("13800000004")
        val main = launchMain()
        val step1 = createFromHome(main, R.id.popup_article) as EditFragment2
        val view = step1.requireView()
        val editor = view.findViewById<RichEditor2>(R.id.editor_editor)
        pageLoaded(editor)
        // This opens the style row whose buttons are tapped below.
        view.findViewById<View>(R.id.imgbtn_artical_typeface_style).performClick()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ll_typeface_more).visibility)

        // The first tap also brings the keyboard back (RE.focus after RE.setBold); a second tap turns bold off.
        assertEquals("javascript:RE.focus();", tap(view, R.id.imgbtn_artical_typeface_style_bold, editor))
        // The icon is pressed after the first tap and back to normal after the second.
        assertEquals(R.drawable.ic_typeface_style_bold_press, icon(view, R.id.imgbtn_artical_typeface_style_bold))
        assertEquals("javascript:RE.setBold();", tap(view, R.id.imgbtn_artical_typeface_style_bold, editor))
        assertEquals(R.drawable.ic_typeface_style_bold_nomal, icon(view, R.id.imgbtn_artical_typeface_style_bold))
        assertEquals("javascript:RE.setItalic();", tap(view, R.id.imgbtn_artical_typeface_style_italic, editor))
        assertEquals("javascript:RE.setUnderline();", tap(view, R.id.imgbtn_artical_typeface_style_underline, editor))
        assertEquals("javascript:RE.setJustifyCenter();", tap(view, R.id.imgbtn_artical_typeface_style_align_center, editor))
        assertEquals("javascript:document.execCommand('justifyFull', false, null);", tap(view, R.id.imgbtn_artical_typeface_style_align_full, editor))
        // After full justification the center icon is normal again, so only one alignment shows as
        // on at a time.
        assertEquals(R.drawable.ic_typeface_style_align_center_nomal, icon(view, R.id.imgbtn_artical_typeface_style_align_center))
        // Heading 2 toggles: the first tap sets heading '2' and the second sets '0'.
        assertEquals("javascript:RE.setHeading('2');", tap(view, R.id.imgbtn_artical_typeface_style_heading2, editor))
        assertEquals("javascript:RE.setHeading('0');", tap(view, R.id.imgbtn_artical_typeface_style_heading2, editor))

        view.findViewById<View>(R.id.imgbtn_artical_typeface_color).performClick()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ll_typeface_color_more).visibility)
        view.findViewById<View>(R.id.img_typeface_color3).performClick()
        // The third swatch maps to the third color of the array.
        val color = step1.resources.getIntArray(R.array.artical_typeface_colors)[2]
        // The script carries the color's low 24 bits as six hex digits, and the replace inserts
        // the '#' the format string lacks. A color of 0xFF3366CC gives "('#3366CC')".
        assertEquals("javascript:RE.setTextColor('%06X');".format(0xFFFFFF and color).replace("('", "('#"), js(editor))
        assertTrue(view.findViewById<ImageView>(R.id.img_typeface_color3).drawable != null)
        view.findViewById<View>(R.id.imgbtn_artical_typeface_bg_color).performClick()
        view.findViewById<View>(R.id.img_typeface_bg_color10).performClick()
        // The tenth background swatch maps to index 9 of its array and is written in the same
        // #RRGGBB form.
        val bg = step1.resources.getIntArray(R.array.artical_typeface_bg_colors)[9]
        assertEquals("javascript:RE.setTextBackgroundColor('#%06X');".format(0xFFFFFF and bg), js(editor))

        // The caret moves into bold H1 text: the page reports its state and the toolbar follows.
        pageReports(editor, "re-state://", "bold,h1")
        assertEquals(R.drawable.ic_typeface_style_bold_press, icon(view, R.id.imgbtn_artical_typeface_style_bold))
        assertEquals(R.drawable.ic_typeface_style_italic_nomal, icon(view, R.id.imgbtn_artical_typeface_style_italic))
        assertEquals(R.drawable.ic_typeface_style_heading1_press, icon(view, R.id.imgbtn_artical_typeface_style_heading1))

        // Two pictures: each is uploaded to the server's OBS and inserted with the uploaded URL.
        grantPictures()
        view.findViewById<View>(R.id.imgbtn_artical_insert_image).performClick()
        // The body's picture picker allows up to nine; two are picked here.
        val config = pick(main, picture("a.jpg", 320, 200), picture("b.png", 640, 480))
        assertEquals(9, config.maxSelectNum)
        val inserted = mutableListOf<String>()
        // Only the last evaluated script can be read, so the loop polls it and keeps each new
        // insertHTML script once until both uploads are in.
        waitUntil("two pictures inserted") {
            js(editor).takeIf { it.contains("RE.insertHTML") && it !in inserted }?.let { inserted.add(it) }
            inserted.size == 2
        }
        // The src of each inserted tag is the uploaded URL, under the server's
        // draletor-obs/upload/ path and keeping the picked file's extension.
        val urls = inserted.map { Regex("src=\"([^\"]+)\"").find(it)!!.groupValues[1] }
        assertTrue(urls.toString(), urls[0].startsWith(server.url() + "draletor-obs/upload/") && urls[0].endsWith(".jpg"))
        assertTrue(urls[1].endsWith(".png"))
        // Fetching each URL returns the bytes picture() wrote, so the served files are the picked
        // ones, in pick order.
        assertEquals(listOf("picture a.jpg", "picture b.png"), urls.map { fetch(it) })

        // "下一步" takes the body the page reports on to step 2.
        val body = "<p><b>春天</b>来了</p><img src=\"${urls[0]}\" alt=\"\" width=\"100%\"/><br/>"
        // The body arrives through re-callback before "下一步", and step two receives it unchanged as
        // its content.
        pageReports(editor, "re-callback://", body)
        view.findViewById<View>(R.id.tv_bar_right).performClick()
        advance(100)
        val step2 = currentFragment(main) as EditArticleFragment
        assertEquals(body, step2.content)
    }

    @Test
    fun stepTwoChecksCoverTopicsAndPublishesToMyWorks() {
        login("13800000004")
        val main = launchMain()
        val step1 = createFromHome(main, R.id.popup_article) as EditFragment2
        val editor = step1.requireView().findViewById<RichEditor2>(R.id.editor_editor)
        pageLoaded(editor)
        // Nothing written: "下一步" stays with a toast.
        step1.requireView().findViewById<View>(R.id.tv_bar_right).performClick()
        assertToast("请输入内容")
        pageReports(editor, "re-callback://", "<p>第一段</p>")
        step1.requireView().findViewById<View>(R.id.tv_bar_right).performClick()
        advance(100)
        val step2 = currentFragment(main) as EditArticleFragment
        val view = step2.requireView()
        val topics = view.findViewById<RecyclerView>(R.id.recyclerview_topic)
        // Five suggested topics come first. Changing topics shows a set of one, and changing again
        // goes back to the five.
        waitUntil("suggested topics") { topics.adapter!!.itemCount == 5 }
        assertEquals(listOf("职场文案", "上班路上的好句子"), texts(rows(topics)[0]))
        view.findViewById<View>(R.id.tv_changetopic).performClick()
        waitUntil("next topics") { topics.adapter!!.itemCount == 1 }
        assertEquals("面试准备", texts(rows(topics)[0])[0])
        view.findViewById<View>(R.id.tv_changetopic).performClick()
        waitUntil("first topics again") { topics.adapter!!.itemCount == 5 }
        // This chooses the third topic, which the published article is later expected to carry as
        // topicID 103.
        rows(topics)[2].findViewById<View>(R.id.itme_image).performClick()

        val publish = view.findViewById<View>(R.id.tv_bar_right)
        // Publishing checks the title first and then the cover, each with its own toast.
        publish.performClick()
        assertToast("请填写标题")
        view.findViewById<EditText>(R.id.et_title).setText("春天的文章")
        publish.performClick()
        assertToast("请添加封面图")

        // The cover: one picture, cropped 1:1 and compressed by the gallery; the final file is uploaded.
        grantPictures()
        view.findViewById<View>(R.id.layout_add_pic).performClick()
        // Besides the original, the gallery reports a cropped copy and a compressed copy. The
        // uploaded cover must be the compressed one, as checked at the end.
        val cover = picture("cover.jpg").apply {
            isCut = true; cutPath = picture("cover_cut.jpg").path
            isCompressed = true; compressPath = picture("cover_small.jpg").path
        }
        val config = pick(main, cover)
        // Cover picking allows a single picture, with cropping on at a 1:1 ratio.
        assertEquals(listOf(1, true, 1, 1), listOf(config.maxSelectNum, config.enableCrop, config.aspect_ratio_x, config.aspect_ratio_y))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.iv_add_pic).visibility)
        publish.performClick()
        // A successful publish shows the reward toast and returns to the main fragment.
        waitUntil("published") { latestToast() == "获取5积分奖励" }
        advance(100)
        assertEquals(MainFragment::class.java, currentFragment(main).javaClass)

        // My works (writing center, articles) list it; its cover is the uploaded compressed crop.
        val works = go(main, R.id.action_to_WritingCenterFragment) as WritingCenterFragment
        waitUntil("my works") { lists(works.requireView()).flatMap { rows(it) }.any { texts(it).contains("春天的文章") } }
        val article = server.items().first { it["title"] == "春天的文章" }
        // The stored article has status 1 as published, topic 103 from the chosen row, and the
        // body step one reported.
        assertEquals(listOf("1", "103", "<p>第一段</p>"), listOf(article["status"], article["topicID"], article["content"]).map { it.toString() })
        // The stored cover serves the compressed file's bytes, not those of the crop or the
        // original.
        assertEquals("picture cover_small.jpg", fetch(article["bigPic"].toString()))
    }

    @Test
    fun leavingWithContentAsksToSaveADraftThatShowsInTheDrafts() {
        login("13800000004")
        val main = launchMain()
        var step1 = createFromHome(main, R.id.popup_article) as EditFragment2
        var editor = step1.requireView().findViewById<RichEditor2>(R.id.editor_editor)
        pageReports(editor, "re-callback://", "<p>不保存的内容</p>")
        // Going back with a body asks whether to save. popup_left leaves without saving and
        // returns to the main fragment.
        step1.requireView().findViewById<View>(R.id.img_bar_back).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.popup_left).performClick()
        advance(100)
        assertTrue(currentFragment(main) is MainFragment)

        step1 = createFromHome(main, R.id.popup_article) as EditFragment2
        editor = step1.requireView().findViewById(R.id.editor_editor)
        pageReports(editor, "re-callback://", "<p>草稿内容</p>")
        // to step 2 and back: the body is still there
        step1.requireView().findViewById<View>(R.id.tv_bar_right).performClick()
        advance(100)
        currentFragment(main).requireView().findViewById<View>(R.id.img_bar_back).performClick()
        advance(100)
        // A round trip to step two and back leaves step one's editor holding the same body.
        assertEquals("<p>草稿内容</p>", step1.requireView().findViewById<RichEditor2>(R.id.editor_editor).html)
        val toasts = ShadowToast.shownToastCount()
        // System back on step one asks again, and popup_right saves the draft.
        main.onBackPressedDispatcher.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.popup_right).performClick()
        waitUntil("draft saved") { latestToast() == "提交成功" }
        assertEquals("one answer", toasts + 1, ShadowToast.shownToastCount())
        advance(100)
        assertTrue(currentFragment(main) is MainFragment)
        // The saved draft is stored on the server with status 0.
        assertTrue("<p>草稿内容</p>" in server.items().filter { it["status"] == 0 }.map { it["content"] })

        val drafts = go(main, R.id.action_to_DarftFragment) as DarftFragment
        waitUntil("drafts") { texts(drafts.requireView()).any { it.contains("草稿内容") } }
    }

    @Test
    fun aDraftOpenedFromTheDraftsKeepsItsIdTitleCoverAndTopic() {
        login("13800000004")
        val cover = server.url() + "draletor-obs/upload/cover.jpg"
        // The draft, with title, cover and topic 102, is saved before the app starts, and its id
        // is kept to find it again.
        val aid = saveDraft("旧标题", "<p>旧内容</p>", cover, "102")
        val main = launchMain()
        val drafts = go(main, R.id.action_to_DarftFragment) as DarftFragment
        waitUntil("drafts") { list(drafts).adapter!!.itemCount == 1 }
        rows(list(drafts))[0].performClick()
        waitUntil("editor") { currentFragment(main) is EditFragment2 }
        var step1 = currentFragment(main) as EditFragment2
        val editor = step1.requireView().findViewById<RichEditor2>(R.id.editor_editor)
        pageLoaded(editor)
        // The draft's body is put into the page only after the page has loaded, through
        // RE.setHtml.
        advance(150)
        assertEquals("<p>旧内容</p>", editor.html)
        assertTrue(js(editor).startsWith("javascript:RE.setHtml("))
        pageReports(editor, "re-callback://", "<p>新内容</p>")
        // saved again from here: the draft keeps its title, cover and topic
        main.onBackPressedDispatcher.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.popup_right).performClick()
        waitUntil("saved again") { latestToast() == "提交成功" }
        // Saving again updates the same item, found by its id, keeping the title, cover and topic
        // while taking the new body.
        val saved = server.items().single { it["fileID"] == aid }
        assertEquals(listOf("旧标题", cover, "<p>新内容</p>", "102"), listOf(saved["title"], saved["bigPic"], saved["content"], saved["topicID"].toString()))
        waitUntil("the drafts again") { drafts.view != null && list(drafts).adapter!!.itemCount == 1 }
        rows(list(drafts))[0].performClick()
        // The editor found must be a new instance, not the one opened before.
        waitUntil("editor again") { currentFragment(main) is EditFragment2 && currentFragment(main) !== step1 }
        step1 = currentFragment(main) as EditFragment2
        step1.requireView().findViewById<View>(R.id.tv_bar_right).performClick()
        advance(100)
        val step2 = currentFragment(main) as EditArticleFragment
        val view = step2.requireView()
        assertEquals("旧标题", view.findViewById<EditText>(R.id.et_title).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.iv_add_pic).visibility)
        // With a cover already set, tapping it previews the draft's cover URL instead of opening
        // the picker.
        view.findViewById<View>(R.id.layout_add_pic).performClick() // the draft's cover is previewed
        val preview = shadowOf(main).nextStartedActivity.getParcelableArrayListExtra<LocalMedia>("previewSelectList")
        assertEquals(listOf(cover), preview!!.map { it.path })
        val topics = view.findViewById<RecyclerView>(R.id.recyclerview_topic)
        waitUntil("topics") { topics.adapter!!.itemCount > 0 }
        // Only 生活记录 is marked chosen, because the draft's topic 102 is preselected.
        assertEquals(listOf("生活记录"), chosen(topics, R.id.itme_image, R.id.item_topic_name))
        view.findViewById<View>(R.id.tv_bar_right).performClick()
        // Publishing turns the draft itself to status 1, so a single item has that title and it
        // keeps the draft's cover and topic.
        waitUntil("published") { server.items().any { it["fileID"] == aid && it["status"] == 1 } }
        val article = server.items().single { it["title"] == "旧标题" }
        assertEquals(listOf(cover, "<p>新内容</p>", "102"), listOf(article["bigPic"], article["content"], article["topicID"].toString()))
    }
}
