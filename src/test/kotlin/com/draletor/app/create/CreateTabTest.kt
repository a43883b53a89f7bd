/*
 * Exercises navigation in the create tab: the top channel strip, the sub-channel strip under 推荐,
 * and the floating create button. Strip tabs are found with viewWithText, which climbs from the
 * exact text to the view that takes the tap. The float is tapped with touch events sent to its
 * parent. Each test starts logged out through CreateTabSupport, so the login prompt can be checked
 * before login is called.
 */
package com.draletor.app.create

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.draletor.app.R
import com.draletor.app.ui.fragment.create.CreateChildArticleFragment
import com.draletor.app.ui.fragment.create.CreateChildFlowFragment
import com.draletor.app.ui.fragment.create.CreateChildRecommendFragment
import com.draletor.app.ui.fragment.create.CreateChildRecommendItemFragment
import com.draletor.app.ui.fragment.me.EventEntity
import com.lzf.easyfloat.EasyFloat
import net.lucode.hackware.magicindicator.MagicIndicator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class CreateTabTest : CreateTabSupport() {

    private fun titles(strip: MagicIndicator): List<String> = texts(strip)

    @Test
    fun channelTabsPagesByTypeAndTheArrowTogglesTheSubChannelStrip() {
        val create = openCreateTab()
        val strip = create.requireView().findViewById<MagicIndicator>(R.id.magic_create)
        assertEquals(listOf("关注", "推荐"), titles(strip))
        assertTrue(create.fragments[0] is CreateChildFlowFragment && create.fragments[1] is CreateChildRecommendFragment)
        assertEquals(1, create.requireView().findViewById<ViewPager2>(R.id.vp_create).currentItem)

        val recommend = create.fragments[1] as CreateChildRecommendFragment
        waitUntil("sub-channels") { recommend.fragments.size == 3 }
        val subStrip = recommend.requireView().findViewById<MagicIndicator>(R.id.magic_create)
        val line = create.requireView().findViewById<View>(R.id.viewline)
        val tab = strip.viewWithText("推荐")
        assertEquals(View.GONE, subStrip.visibility)
        // Tapping the already selected 推荐 tab toggles the sub-channel strip, and the line under
        // the top strip toggles the opposite way.
        tab.performClick()
        assertEquals(View.VISIBLE, subStrip.visibility)
        assertEquals(View.GONE, line.visibility)
        tab.performClick()
        assertEquals(View.GONE, subStrip.visibility)
        assertEquals(View.VISIBLE, line.visibility)

        strip.viewWithText("关注").performClick()
        assertEquals(0, create.requireView().findViewById<ViewPager2>(R.id.vp_create).currentItem)
    }

    @Test
    fun recommendTabSubChannelPagesAndChoosingOneRenamesTheTab() {
        val create = openCreateTab()
        val recommend = create.fragments[1] as CreateChildRecommendFragment
        waitUntil("sub-channels") { recommend.fragments.size == 3 }
        val subStrip = recommend.requireView().findViewById<MagicIndicator>(R.id.magic_create)
        assertEquals(listOf("动态", "推荐", "文章"), recommend.mDataList.map { it.columnName })
        val pages = recommend.fragments
        assertTrue(pages[0] is CreateChildArticleFragment && pages[1] is CreateChildRecommendItemFragment && pages[2] is CreateChildArticleFragment)
        val pager = recommend.requireView().findViewById<ViewPager2>(R.id.vp_create)
        // The sub-pager opens on its middle page, 推荐.
        assertEquals(1, pager.currentItem)

        val strip = create.requireView().findViewById<MagicIndicator>(R.id.magic_create)
        strip.viewWithText("推荐").performClick()
        subStrip.viewWithText("动态").performClick()
        advance(500)
        assertEquals(0, pager.currentItem)
        assertEquals(View.GONE, subStrip.visibility)
        // Choosing 动态 switches the sub-pager, hides the strip and gives the top tab the chosen
        // name, so the tab is looked up by that name afterwards.
        assertEquals(listOf("关注", "动态"), titles(strip))
        // the renamed tab opens the strip again on the chosen page
        strip.viewWithText("动态").performClick()
        assertEquals(View.VISIBLE, subStrip.visibility)
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun floatingCreateButtonAsksLoginThenOpensTheEditors() {
        openCreateTab()
        waitUntil("the float") { EasyFloat.getFloatView() != null }
        touch(EasyFloat.getFloatView()!!)
        // While logged out, the tap leads to login and carries an EventEntity naming MainFragment
        // and index 1.
        assertEquals(R.id.loginFragment, destination())
        val entity = nav(main).currentBackStackEntry!!.arguments!!.getSerializable("event_entity") as EventEntity
        assertEquals("MainFragment" to 1, entity.from to entity.index)
        back()

        login()
        // Before each tap, the test waits until EasyFloat.getFloatView() returns a view, because
        // touch needs it non-null.
        waitUntil("the float") { EasyFloat.getFloatView() != null }
        touch(EasyFloat.getFloatView()!!)
        // Once logged in, the tap shows a dialog whose popup_article and popup_trends entries open
        // the two editors.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.popup_article).performClick()
        advance(500)
        assertEquals(R.id.editFragment, destination())
        back()
        waitUntil("the float") { EasyFloat.getFloatView() != null }
        touch(EasyFloat.getFloatView()!!)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.popup_trends).performClick()
        advance(500)
        assertEquals(R.id.editTrendsFragment, destination())
    }

    private fun touch(view: View) {
        // A down and an up at the same point, with no move in between, make a tap. Both events go
        // to the float's parent, so they pass through the parent's dispatch as a real touch would.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(0, 0, action, 5f, 5f, 0)
            (view.parent as View).dispatchTouchEvent(event)
            event.recycle()
        }
        // Moving the clock runs what the tap posted.
        advance(500)
    }
}

/** The one view under this one showing exactly [text]. */
fun View.viewWithText(text: String): View {
    val found = ArrayList<View>()
    // FIND_VIEWS_WITH_TEXT matches as a case-insensitive substring, so a view showing more than
    // [text] is found too. The filter keeps only TextViews that are shown and show exactly [text].
    findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
    val exact = found.filter { (it as? TextView)?.text?.toString() == text && it.isShown }
    // Zero or several matches fail with the count, so no arbitrary view gets tapped.
    check(exact.size == 1) { "${exact.size} views show \"$text\"" }
    return clickable(exact[0])
}

/** The view a tap on [view] reaches: itself or the nearest clickable parent. */
private fun clickable(view: View): View {
    var v: View = view
    // Stops at the first clickable view or at the top of the hierarchy, whose parent is not a
    // View. With no clickable ancestor, that top view is returned.
    while (!v.isClickable && v.parent is View) v = v.parent as View
    return v
}
