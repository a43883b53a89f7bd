/*
 * Tests EditTrendsFragment, the editor for trends (items of type 20), against the test server. The
 * text field stops at 140 characters behind a live counter. Pictures come from the picker, at most
 * 9, with an add tile while there is room. One suggested topic is chosen at a time across the
 * topic pages. Publishing stores one item with status 1, the chosen topicID and the uploaded
 * pictures. A draft saved through RequestTrendsViewModel is reopened from the drafts list, and
 * publishing it updates the draft's own item, found by the same fileID.
 */
package com.draletor.app.edit

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draletor.app.R
import com.draletor.app.ui.fragment.MainFragment
import com.draletor.app.ui.fragment.edit.EditTrendsFragment
import com.draletor.app.ui.fragment.me.DarftFragment
import com.draletor.app.ui.fragment.me.adapter.DarftAdapter
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.draletor.app.viewmodel.request.RequestTrendsViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class TrendsEditorTest : EditorTest() {

    /** Types one character at a time at the end, as the keyboard does. */
    private fun type(field: EditText, text: String) = text.forEach { field.text.append(it) }

    @Test
    fun trendWithTextPicturesAndTopicIsUploadedAndPublished() {
        login()
        val main = launchMain()
        val editor = createFromHome(main, R.id.popup_trends) as EditTrendsFragment
        val view = editor.requireView()
        val content = view.findViewById<EditText>(R.id.et_content)
        val counter = view.findViewById<TextView>(R.id.tv_number)
        val publish = view.findViewById<View>(R.id.tv_bar_right)
        publish.performClick()
        assertToast("请填写内容")
        // Before anything is published, the user 1001 has no trend item (type 20) except ones with
        // status 5.
        assertTrue(server.items().none { it["uid"] == 1001L && it["type"] == 20 && it["status"] != 5 })

        type(content, "今天")
        assertEquals("2/140", counter.text.toString())
        // 139 characters, then "满了" typed at the end: only "满" fits, making 140, and the second
        // character is dropped while the counter reads "140/140".
        content.setText("字".repeat(139))
        content.setSelection(139)
        type(content, "满了")
        assertEquals("字".repeat(139) + "满", content.text.toString())
        assertEquals("140/140", counter.text.toString())
        content.setText("周末去看海")

        // Pictures: the add tile opens the gallery (at most 9), one is deleted, one previewed.
        grantPictures()
        val pictures = view.findViewById<RecyclerView>(R.id.recyclerview_pic)
        rows(pictures)[0].findViewById<View>(R.id.layout_add_pic).performClick()
        // pick answers the picker with three pictures and returns its request, which allows 9. The
        // grid then shows 4 tiles: the 3 pictures and the add tile.
        assertEquals(9, pick(main, picture("sea1.jpg"), picture("sea2.jpg"), picture("sea3.jpg")).maxSelectNum)
        assertEquals(4, pictures.adapter!!.itemCount)
        // Deleting row 1 (sea2) leaves 3 tiles. Row 1 is then sea3's picture, so the next tap on
        // it previews the picture instead of adding one.
        rows(pictures)[1].findViewById<View>(R.id.iv_delete).performClick()
        assertEquals(3, pictures.adapter!!.itemCount)
        Thread.sleep(850) // PictureSelector ignores a second call within 800 ms
        rows(pictures)[1].findViewById<View>(R.id.layout_add_pic).performClick()
        val preview = shadowOf(main).nextStartedActivity
        assertEquals("com.luck.picture.lib.PictureExternalPreviewActivity", preview.component!!.className)

        val topics = view.findViewById<RecyclerView>(R.id.recyclerview_topic)
        waitUntil("suggested topics") { topics.adapter!!.itemCount == 5 }
        // a topic chosen on one page; on the next, a tap on the same row chooses that row's topic
        rows(topics)[0].findViewById<View>(R.id.itme_image).performClick()
        view.findViewById<View>(R.id.tv_changetopic).performClick()
        waitUntil("next topics") { topics.adapter!!.itemCount == 1 }
        rows(topics)[0].findViewById<View>(R.id.itme_image).performClick()
        assertEquals(listOf("面试准备"), chosen(topics, R.id.itme_image, R.id.item_topic_name))
        view.findViewById<View>(R.id.tv_changetopic).performClick()
        waitUntil("first topics again") { topics.adapter!!.itemCount == 5 }
        rows(topics)[1].findViewById<View>(R.id.itme_image).performClick()
        // Back on the first page, a tap on row 1 leaves "生活记录" as the only choice; the earlier
        // choice of "面试准备" is not kept.
        assertEquals(listOf("生活记录"), chosen(topics, R.id.itme_image, R.id.item_topic_name))

        publish.performClick()
        // The score toast comes when publishing has finished, after which the app has returned to
        // MainFragment.
        waitUntil("published") { latestToast() == "获取5积分奖励" }
        advance(100)
        assertTrue(currentFragment(main) is MainFragment)
        val trend = server.items().single { it["uid"] == 1001L && it["type"] == 20 && it["status"] != 5 }
        // topicID 102 is the id the server stores for the chosen "生活记录".
        assertEquals(listOf("周末去看海", 1, 102L), listOf(trend["content"], trend["status"], trend["topicID"]))
        val paths = (trend["attach"] as List<*>).map { (it as Map<*, *>)["path"].toString() }
        // Each stored attach path is fetched back and must hold the content of the two pictures
        // still shown, in their order, sea2 having been deleted.
        assertEquals(listOf("picture sea1.jpg", "picture sea3.jpg"), paths.map { fetch(it) })
    }

    @Test
    fun nineTrendPicturesLeaveNoAddTile() {
        login()
        val main = launchMain()
        val view = createFromHome(main, R.id.popup_trends).requireView()
        grantPictures()
        val pictures = view.findViewById<RecyclerView>(R.id.recyclerview_pic)
        rows(pictures)[0].findViewById<View>(R.id.layout_add_pic).performClick()
        // Nine pictures fill the limit: the grid shows 9 tiles, and every tile's iv_addpic is
        // hidden, so no add tile is left.
        pick(main, *Array(9) { picture("p$it.jpg") })
        val tiles = rows(pictures)
        assertEquals(9, tiles.size)
        assertTrue(tiles.all { it.findViewById<View>(R.id.iv_addpic).visibility == View.GONE })
    }

    @Test
    fun aTrendDraftOpenedFromTheDraftsKeepsItsTextTopicAndId() {
        login()
        val vm = RequestTrendsViewModel()
        // The draft is made through the view model, outside the UI. The aid in its answer is the
        // fileID that the drafts list and the server use for it.
        vm.submitTrends(null, "草稿动态", "", "0", "", "", "101")
        waitUntil("trend draft") { vm.submitCreativeTrendsViewModel.value != null }
        val aid = vm.submitCreativeTrendsViewModel.value!!.info.aid.toLong()
        val main = launchMain()
        val list = (go(main, R.id.action_to_DarftFragment) as DarftFragment).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("drafts") { list.adapter!!.itemCount == 3 }
        // SwipeRecyclerView wraps the app's adapter, so originAdapter gives DarftAdapter. Its data
        // is searched by fileID because the draft's row position among the 3 is not fixed.
        rows(list)[((list as SwipeRecyclerView).originAdapter as DarftAdapter).data.indexOfFirst { it.fileID == aid }].performClick()
        waitUntil("trends editor") { currentFragment(main) is EditTrendsFragment }
        val view = currentFragment(main).requireView()
        val content = view.findViewById<EditText>(R.id.et_content)
        assertEquals("草稿动态", content.text.toString())
        val topics = view.findViewById<RecyclerView>(R.id.recyclerview_topic)
        waitUntil("topics") { topics.adapter!!.itemCount == 5 }
        // The reopened draft brings back its text and its topic, "职场文案", saved as 101.
        assertEquals(listOf("职场文案"), chosen(topics, R.id.itme_image, R.id.item_topic_name))
        content.setText("发布的动态")
        view.findViewById<View>(R.id.tv_bar_right).performClick()
        waitUntil("published") { latestToast() == "获取5积分奖励" }
        // Publishing updates the draft's own item: it is found by the same fileID, now with status
        // 1, the new text and topic 101.
        val trend = server.items().single { it["fileID"] == aid }
        assertEquals(listOf("发布的动态", 1, 101L), listOf(trend["content"], trend["status"], trend["topicID"]))
    }
}
