/*
 * Drives a topic's details page, and the editors it leads to, against the test server through the
 * EditorTest helpers. openTopic navigates with the id passed as the "topicid" argument and waits
 * for the header. feed finds the RecyclerView of whichever pager page is current, so it must be
 * called again after the page changes or the view is rebuilt. The tests cover following the topic
 * (a guest is sent to login first), liking a post from the feed, joining the topic through the
 * create popup, and choosing another topic in the topic list. They also cover forwarding from the
 * share sheet and the effect of the EditActivity toolbar on the rich editor's JavaScript calls.
 * Each tap that navigates or sends a request is followed by advance or waitUntil, so the next
 * lookup finds the new fragment or the server's answer.
 */
package com.draletor.app.edit

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.draletor.app.R
import com.draletor.app.ui.activity.EditActivity
import com.draletor.app.ui.activity.MainActivity
import com.draletor.app.ui.fragment.edit.EditArticleFragment
import com.draletor.app.ui.fragment.edit.EditFragment2
import com.draletor.app.ui.fragment.edit.EditTrendsFragment
import com.draletor.app.ui.fragment.edit.ForwardFragment
import com.draletor.app.ui.fragment.edit.TopicDetailsFragment
import com.draletor.app.ui.fragment.edit.TopicListFragment
import com.draletor.app.ui.fragment.login.LoginFragment
import com.draletor.app.ui.fragment.share.ShareFragment
import jp.wasabeef.richeditor.RichEditor2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class TopicTest : EditorTest() {

    /**
     * Waiting for the "读书笔记" header text means the topic has loaded, so callers can read its
     * counts and its pager straight away.
     */
    private fun openTopic(main: MainActivity, id: Long): TopicDetailsFragment {
        val details = go(main, R.id.action_to_TopicDetailsFragment, Bundle().apply { putString("topicid", id.toString()) }) as TopicDetailsFragment
        waitUntil("topic header") { texts(details.requireView()).contains("读书笔记") }
        return details
    }

    /** The feed rows of the shown tab of the topic's 热门 / 最新 pager. */
    private fun feed(details: TopicDetailsFragment): RecyclerView {
        val pager = details.requireView().findViewById<ViewPager2>(R.id.view_pager)
        advance(100)
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, so the
        // shown tab's fragment is found by that tag. The advance(100) before it lets a page that
        // has just been selected get attached.
        val page = details.requireActivity().supportFragmentManager.findFragmentByTag("f" + pager.adapter!!.getItemId(pager.currentItem))!!
        return page.requireView().findViewById(R.id.recyclerView)
    }

    @Test
    fun topicDetailsHeaderFollowTabsAndJoin() {
        val main = launchMain()
        var details = openTopic(main, 103)
        var list = feed(details)
        waitUntil("hot feed") { list.adapter!!.itemCount == 2 }
        // Opening a post and coming back rebuilds the details page, which is why the fragment, its
        // view and the feed are all looked up again below.
        rows(list)[0].performClick() // a post's page, and back
        advance(100)
        nav(main).navigateUp()
        advance(100)
        details = currentFragment(main) as TopicDetailsFragment
        val view = details.requireView()
        waitUntil("topic header") { texts(view).contains("读书笔记") }
        assertTrue(texts(view).containsAll(listOf("读书笔记", "0 关注 2 观点", "关注")))
        val tabs = view.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout)
        assertEquals(listOf("热门", "最新"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        list = feed(details)
        waitUntil("hot feed") { list.adapter!!.itemCount == 2 }
        val first = texts(rows(list)[0])
        assertTrue(first.toString(), first.containsAll(listOf("木子", "5"))) // the most liked post first

        view.findViewById<View>(R.id.tv_follow).performClick()
        advance(100)
        // A guest's tap on follow leads to LoginFragment; after navigateUp and login the details
        // page is current again, and its new instance is fetched.
        assertTrue(currentFragment(main) is LoginFragment)
        nav(main).navigateUp()
        login("13800000002")
        details = currentFragment(main) as TopicDetailsFragment
        details.requireView().findViewById<View>(R.id.tv_follow).performClick()
        // The second tap lands before the first request is answered. After the later answer has
        // had time to arrive, the label still reads "已关注", so the doubled tap does not switch the
        // follow back off.
        details.requireView().findViewById<View>(R.id.tv_follow).performClick() // again before the answer: the same follow
        waitUntil("followed") { texts(details.requireView()).contains("已关注") }
        Thread.sleep(1_000) // the second answer
        advance(100)
        assertTrue(texts(details.requireView()).contains("已关注"))
        nav(main).navigateUp()
        // Reopening the topic reloads it from the server: the count reads "1 关注", not 2, so the
        // two taps were stored as one follow.
        details = openTopic(main, 103)
        assertTrue(texts(details.requireView()).containsAll(listOf("1 关注 2 观点", "已关注")))
        details.requireView().findViewById<View>(R.id.tv_follow).performClick()
        waitUntil("unfollowed") { texts(details.requireView()).contains("关注") }

        // The 最新 tab and a feed action: liking a post counts on the server.
        details.requireView().findViewById<ViewPager2>(R.id.view_pager).currentItem = 1
        // Setting currentItem to 1 shows the 最新 page; feed then finds that page's own fragment
        // through its item id.
        list = feed(details)
        waitUntil("new feed") { list.adapter!!.itemCount == 2 }
        rows(list)[1].findViewById<View>(R.id.layout_goods).performClick()
        waitUntil("liked") { latestToast() == "提交成功" }

        // Joining opens the create popup; the article written there starts with this topic.
        details.requireView().findViewById<View>(R.id.tv_jointopic).performClick()
        // The create popup is a dialog; getLatestDialog returns the one the join tap just opened.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.popup_article).performClick()
        advance(100)
        val step1 = currentFragment(main) as EditFragment2
        pageReports(step1.requireView().findViewById(R.id.editor_editor), "re-callback://", "<p>读后感</p>")
        step1.requireView().findViewById<View>(R.id.tv_bar_right).performClick()
        advance(100)
        val topics = (currentFragment(main) as EditArticleFragment).requireView().findViewById<RecyclerView>(R.id.recyclerview_topic)
        // The article step lists 5 suggested topics, and the joined topic is the only one chosen,
        // by the itme_image and item_topic_name views.
        waitUntil("topics") { topics.adapter!!.itemCount == 5 }
        assertEquals(listOf("读书笔记"), chosen(topics, R.id.itme_image, R.id.item_topic_name))
    }

    @Test
    fun topicListPreselectsTheTopicAndReturnsTheChoiceToTheEditor() {
        login()
        val main = launchMain()
        openTopic(main, 103).requireView().findViewById<View>(R.id.tv_jointopic).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.popup_trends).performClick()
        advance(100)
        var editor = currentFragment(main) as EditTrendsFragment
        editor.requireView().findViewById<EditText>(R.id.et_content).setText("换个话题")
        editor.requireView().findViewById<View>(R.id.tv_topic).performClick()
        advance(100)
        val list = (currentFragment(main) as TopicListFragment).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The list shows 6 topics and starts with the topic of the page it came from (103, "读书笔记")
        // chosen. A tap on row 4 replaces that choice instead of adding a second one.
        waitUntil("topic list") { list.adapter!!.itemCount == 6 }
        assertEquals(listOf("读书笔记"), chosen(list, R.id.item_check, R.id.item_title))
        rows(list)[4].findViewById<View>(R.id.item_topic_layout).performClick()
        assertEquals(listOf("美食日记"), chosen(list, R.id.item_check, R.id.item_title))
        (currentFragment(main) as TopicListFragment).requireView().findViewById<View>(R.id.img_bar_back).performClick()
        advance(100)
        editor = currentFragment(main) as EditTrendsFragment
        val view = editor.requireView()
        assertEquals("换个话题", view.findViewById<EditText>(R.id.et_content).text.toString())
        view.findViewById<View>(R.id.tv_bar_right).performClick()
        waitUntil("published") { server.items().any { it["content"] == "换个话题" } }
        assertEquals(105L, server.items().single { it["content"] == "换个话题" }["topicID"])
    }

    @Test
    fun forwardFromTheShareSheetSubmitsTheQuotedItem() {
        login()
        val main = launchMain()
        val list = feed(openTopic(main, 103))
        waitUntil("hot feed") { list.adapter!!.itemCount == 2 }
        rows(list)[1].findViewById<View>(R.id.layout_share).performClick()
        advance(100)
        // The share sheet is a child fragment of the nav host, not a navigation destination, so it
        // is found among the host's child fragments; single() fails if none or several are shown.
        val share = main.supportFragmentManager.findFragmentById(R.id.host_fragment)!!.childFragmentManager.fragments.filterIsInstance<ShareFragment>().single()
        share.requireView().findViewById<View>(R.id.tv_nhj).performClick()
        advance(100)
        val forward = currentFragment(main) as ForwardFragment
        val view = forward.requireView()
        // The forward page quotes the item as author, "：" and title, with iv_pic hidden.
        assertEquals("木子：周末读书笔记", view.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.iv_pic).visibility)
        view.findViewById<View>(R.id.tv_bar_right).performClick()
        // Publishing with an empty text is refused with a toast, and nothing is sent.
        assertToast("请填写内容")
        view.findViewById<EditText>(R.id.et_content).setText("推荐这篇")
        // The counter counts characters: "推荐这篇" uses 4 of the 140.
        assertEquals("4/140", view.findViewById<TextView>(R.id.tv_number).text.toString())
        view.findViewById<View>(R.id.tv_bar_right).performClick()
        waitUntil("forwarded") { latestToast() == "转发成功" }
        val item = server.items().single { it["content"] == "推荐这篇" }
        // The forward is stored as a new item with originID 4004, pointing at the quoted item,
        // type 20 and the logged-in uid 1001.
        assertEquals(listOf("4004", "20", "1001"), listOf(item["originID"], item["type"], item["uid"]).map { it.toString() })
    }

    @Test
    fun editActivityToolbarDrivesTheEditor() {
        // EditActivity is built directly with Robolectric; setup() runs it through create, start
        // and resume, without MainActivity.
        val activity = Robolectric.buildActivity(EditActivity::class.java, Intent(app, EditActivity::class.java)).setup().get()
        val editor = activity.findViewById<RichEditor2>(R.id.editor_editor)
        // The editor page must count as loaded before the toolbar taps. tap then returns the
        // JavaScript URL that each button made the editor run.
        pageLoaded(editor)
        assertEquals("下一步", text(activity, R.id.tv_bar_right))
        // typeface_style opens the ll_typeface_more row; the color button below closes it again.
        activity.findViewById<View>(R.id.imgbtn_artical_typeface_style).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_typeface_more).visibility)
        assertEquals("javascript:RE.setBold();", tap(activity.window.decorView, R.id.imgbtn_artical_typeface_style_bold, editor))
        // After a tap, the bold button shows its pressed drawable, checked through the resource id
        // it was created from.
        assertEquals(R.drawable.ic_typeface_style_bold_press,
            shadowOf(activity.findViewById<ImageButton>(R.id.imgbtn_artical_typeface_style_bold).drawable).createdFromResId)
        assertEquals("javascript:RE.setJustifyRight();", tap(activity.window.decorView, R.id.imgbtn_artical_typeface_style_align_right, editor))
        assertEquals("javascript:RE.setHeading('3');", tap(activity.window.decorView, R.id.imgbtn_artical_typeface_style_heading3, editor))
        // A second tap on heading 3 sends setHeading('0'), so the same button turns the heading
        // off.
        assertEquals("javascript:RE.setHeading('0');", tap(activity.window.decorView, R.id.imgbtn_artical_typeface_style_heading3, editor))
        activity.findViewById<View>(R.id.imgbtn_artical_typeface_color).performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_typeface_more).visibility)
        activity.findViewById<View>(R.id.imgbtn_artical_insert_image).performClick()
        // The insert-image button adds an img tag through RE.insertHTML; only the start of the
        // call, up to the src, is checked among the calls the editor received.
        assertTrue(js(editor).contains("RE.insertHTML('<img src=\"https://t7.baidu.com/it/u=1819248061,230866778&fm=193&f=GIF\""))
    }

    private fun text(activity: EditActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()
}
