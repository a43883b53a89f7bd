/*
 * Drives the channel editor through its views under Robolectric's controlled clock. openEditor
 * taps home's channel button, takes the one ChannelDialogFragment from the nav host's children and
 * waits for a fresh channel answer. The other helpers read grid cells by adapter position, tap or
 * drag a cell's parent view, and decode the two channel lists that preferences keep as JSON. The
 * tests check that home's tabs and the saved lists change only when edit mode is left.
 */
package com.draletor.app.home

import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.draletor.app.R
import com.draletor.app.channel.AppPreferencesManager
import com.draletor.app.channel.ChannelDialogFragment
import com.draletor.app.channel.GsonUtils
import com.draletor.app.ui.activity.MainActivity
import com.draletor.app.viewmodel.state.HomeViewModel
import org.junit.Assert.assertEquals
import org.junit.Test

/** The channel editor (ChannelDialogFragment) opened from home's "more channels" button. */
class ChannelEditorTest : HomeTest() {

    private fun openEditor(main: MainActivity): ChannelDialogFragment {
        // The wait below compares by identity, so only a newly posted value counts, even one equal
        // to this one.
        val before = HomeViewModel.categoryViewModel.value
        homeView<View>(main, R.id.iv_channel).performClick()
        advance(300)
        val host = main.supportFragmentManager.findFragmentById(R.id.host_fragment) as NavHostFragment
        val editor = host.childFragmentManager.fragments.filterIsInstance<ChannelDialogFragment>().single()
        // the editor fetches the channels again: its lists are re-read when the answer comes
        waitUntil("channels in the editor") { HomeViewModel.categoryViewModel.value !== before && grid(editor).adapter?.itemCount ?: 0 > 0 }
        // The extra time lets the grid lay out, so cell() finds view holders.
        advance(100)
        return editor
    }

    private fun grid(editor: ChannelDialogFragment): RecyclerView = editor.requireView().findViewById(R.id.recyclerView)

    /**
     * Only laid-out positions have a view holder; any other position fails on the !!, including -1
     * from an unknown name.
     */
    private fun cell(editor: ChannelDialogFragment, i: Int): TextView =
        grid(editor).findViewHolderForAdapterPosition(i)!!.itemView.findViewById(R.id.tv_channel)

    /**
     * Both groups share one grid, so the texts are the selected channels, then the 更多频道 cell, then
     * the others with their + prefix.
     */
    private fun cells(editor: ChannelDialogFragment) = (0 until grid(editor).adapter!!.itemCount).map { cell(editor, it).text.toString() }

    private fun tap(editor: ChannelDialogFragment, name: String) {
        (cell(editor, cells(editor).indexOf(name)).parent as View).performClick()
        advance(100)
    }

    private fun text(editor: ChannelDialogFragment, id: Int) = editor.requireView().findViewById<TextView>(id).text.toString()

    /**
     * Returns [selected, unselected] as column names; after 职场 is moved up and edit mode is left,
     * it is [[推荐, 快讯, 职场], []].
     */
    private fun saved(main: MainActivity) = AppPreferencesManager.getInstance(main).let { prefs ->
        listOf(prefs.selectedChannelData, prefs.unSelectedChannelData).map { json -> GsonUtils.toChannelList(json).map { it.columnName } }
    }

    /** Long-presses channel [from] and drags it onto channel [to] (to its left), as a finger does. */
    private fun drag(editor: ChannelDialogFragment, from: String, to: String) {
        val grid = grid(editor)
        val item = cell(editor, cells(editor).indexOf(from)).parent as View
        val target = cell(editor, cells(editor).indexOf(to)).parent as View
        val x = item.left + item.width / 2f
        val y = item.top + item.height / 2f
        // For an item at left 360 and a target at left 0, dx is -370, so the finger stops 10 px
        // before the target's left edge.
        val dx = target.left - item.left - 10f
        val start = SystemClock.uptimeMillis()
        // The DOWN reaches the grid first, so the moves belong to the same touch; performLongClick
        // fires the long press without waiting out its timeout.
        grid.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0))
        item.performLongClick()
        advance(50)
        // With dx -370 each move adds about -61.7 px, 16 ms apart, so the grid sees a gradual
        // drag.
        for (step in 1..6) {
            grid.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 16, MotionEvent.ACTION_MOVE, x + dx * step / 6, y, 0))
            advance(16)
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(start, start + 200, MotionEvent.ACTION_UP, x + dx, y, 0))
        advance(500)
    }

    private fun selectedTab(main: MainActivity) = tabs(main).getTabAt(tabs(main).selectedTabPosition)!!.text.toString()

    @Test
    fun showsBothGroupsAndATapSwitchesHomeToTheChannel() {
        val main = launchHome()
        val editor = openEditor(main)
        assertEquals("所有频道", text(editor, R.id.tv_bar_title))
        // A new user (see HomeTest's @Before) has the fixed channels selected and 职场 in the other
        // group.
        assertEquals(listOf("推荐", "快讯", "更多频道", "+ 职场"), cells(editor))
        assertEquals(Color.parseColor("#296AD1"), cell(editor, 1).currentTextColor) // the channel home shows
        assertEquals(Color.parseColor("#333333"), cell(editor, 0).currentTextColor)
        tap(editor, "推荐")
        advance(300)
        assertEquals(R.id.mainfragment, destination(main))
        assertEquals("推荐", selectedTab(main))
        waitRows(list(shownPage(main)), 3)
    }

    @Test
    fun editModeMovesChannelsBetweenGroupsAndSavesWhenLeft() {
        val main = launchHome()
        var editor = openEditor(main)
        editor.requireView().findViewById<View>(R.id.tv_edit_channel).performClick()
        assertEquals(main.getString(R.string.drag_sort) to main.getString(R.string.finish), text(editor, R.id.tv_tip_channel) to text(editor, R.id.tv_edit_channel))
        tap(editor, "推荐") // a fixed channel stays selected
        // In edit mode, tapping an unselected channel moves it up without its + prefix, and the
        // 更多频道 cell goes once the other group is empty.
        tap(editor, "+ 职场")
        assertEquals(listOf("推荐", "快讯", "职场"), cells(editor))
        editor.requireView().findViewById<View>(R.id.tv_edit_channel).performClick()
        assertEquals(main.getString(R.string.enter_channel) to main.getString(R.string.edit), text(editor, R.id.tv_tip_channel) to text(editor, R.id.tv_edit_channel))
        // Both lists are written as soon as edit mode is left; home's tabs follow only after the
        // clock moves.
        assertEquals(listOf(listOf("推荐", "快讯", "职场"), listOf()), saved(main))
        advance(300)
        assertEquals(listOf("推荐", "快讯", "职场"), tabTexts(main))

        main.onBackPressedDispatcher.onBackPressed()
        advance(300)
        editor = openEditor(main) // the channels are fetched again; the user's choice stays
        assertEquals(listOf("推荐", "快讯", "职场"), cells(editor))
        editor.requireView().findViewById<View>(R.id.tv_edit_channel).performClick()
        tap(editor, "职场")
        editor.requireView().findViewById<View>(R.id.tv_edit_channel).performClick()
        advance(300)
        assertEquals(listOf("推荐", "快讯"), tabTexts(main))
        main.onBackPressedDispatcher.onBackPressed()
        advance(300)
        assertEquals(listOf("推荐", "快讯", "更多频道", "+ 职场"), cells(openEditor(main)))
    }

    @Test
    fun dragReordersTheTabsOnceSaved() {
        val main = launchHome()
        val editor = openEditor(main)
        drag(editor, "快讯", "推荐") // a long press starts edit mode: saved when it is left
        assertEquals(main.getString(R.string.finish), text(editor, R.id.tv_edit_channel))
        // The grid reorders at once, but home's tabs keep the old order until edit mode is left.
        assertEquals(listOf("快讯", "推荐"), cells(editor).take(2))
        assertEquals(listOf("推荐", "快讯"), tabTexts(main))
        editor.requireView().findViewById<View>(R.id.tv_edit_channel).performClick()
        advance(300)
        assertEquals(listOf("快讯", "推荐"), tabTexts(main))

        editor.requireView().findViewById<View>(R.id.tv_edit_channel).performClick()
        drag(editor, "推荐", "快讯") // a drag in edit mode stays in it: saved when it is left
        assertEquals(main.getString(R.string.finish), text(editor, R.id.tv_edit_channel))
        // Preferences still hold the order saved after the first drag; this drag's order is
        // written only by the finish click.
        assertEquals(listOf("快讯", "推荐"), saved(main)[0])
        editor.requireView().findViewById<View>(R.id.tv_edit_channel).performClick()
        advance(300)
        assertEquals(listOf("推荐", "快讯"), tabTexts(main))
    }
}
