/*
 * Tests the copy square's swipe deck, a SwipeFlingAdapterView whose adapter items are
 * FollowFeedEntity cards. Cards are swiped by the swipeLeft and swipeRight buttons or by synthetic
 * touches, and the server's counts on each item are read back. The tests cover the like and skip
 * counts, loading the next cards once three are left without repeating any, tapping the top card
 * to open its web page, the square's second page showing the same deck, and the empty state with a
 * guest asked to log in.
 */
package com.draletor.app.guangchang

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.draletor.app.AppTest
import com.draletor.app.R
import com.draletor.app.guangchang.flingswipe.SwipeFlingAdapterView
import com.draletor.app.ui.activity.MainActivity
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.fragment.login.LoginFragment
import com.draletor.app.ui.fragment.web.QDWebViewFixFragment
import com.draletor.mvvm.util.CacheUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

@Config(qualifiers = "w360dp-h720dp")
class GuangChangTest : AppTest() {

    private fun openSquare(): MainActivity {
        val main = launchMain()
        waitUntil("the home cards") { main.findViewById<View>(R.id.layout_wenan) != null }
        main.findViewById<View>(R.id.layout_wenan).performClick()
        waitUntil("the copy square") { currentFragment(main) is GuangChangFragment }
        return main
    }

    private fun deck(main: MainActivity) = currentFragment(main).requireView().findViewById<SwipeFlingAdapterView>(R.id.swipe_view)

    /**
     * Reads every card the deck's adapter holds, including those already swiped away and still
     * held.
     */
    private fun cards(main: MainActivity) = deck(main).adapter.let { a -> (0 until a.count).map { a.getItem(it) as FollowFeedEntity } }

    private fun topText(main: MainActivity) = deck(main).selectedView.findViewById<TextView>(R.id.name_s).text.toString()

    /** A finger on the top card: pressed, moved [dx] sideways (0: a tap) and lifted; then the card's flight. */
    private fun touch(deck: View, dx: Float) {
        // Touches the deck's centre; all the events share one start time t.
        val (x, y, t) = Triple(deck.width / 2f, deck.height / 2f, SystemClock.uptimeMillis())
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // The finger moves in four steps of a quarter of dx, 16 ms apart, and lifts at the full dx
        // after 100 ms. With dx 0 only the press and lift are sent, which the deck takes as a tap.
        // advance(300) then lets the card's flight finish.
        if (dx != 0f) for (step in 1..4) deck.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 16, MotionEvent.ACTION_MOVE, x + dx * step / 4, y, 0))
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0))
        advance(300)
    }

    private fun count(id: Long, field: String) = server.item(id).get(field).asInt

    @Test
    fun swipesSendTheirEventsAndTheDeckFetchesMoreWhenThreeAreLeft() {
        login()
        server.addItems(2, 0, 18)
        val main = openSquare()
        // With the extra items in place, the first load fills 20 cards.
        waitUntil("the first 20 cards") { cards(main).size == 20 }
        val first = cards(main)
        assertEquals(first[0].content, topText(main))

        currentFragment(main).requireView().findViewById<View>(R.id.swipeRight).performClick()
        advance(300)
        // A right swipe is a like: the first card's countCollect on the server rises to 1.
        waitUntil("the like") { count(first[0].fileID, "countCollect") == 1 }
        assertEquals(first[1].content, topText(main))

        val clicks = count(first[1].fileID, "countClick")
        // Dragging the second card left by half the deck's width is a skip, counted on the server
        // as one more countClick.
        touch(deck(main), -deck(main).width / 2f)
        waitUntil("the skip") { count(first[1].fileID, "countClick") == clicks + 1 }
        assertEquals(first[2].content, topText(main))

        // 17 cards swiped in all leave 3 of the 20, which makes the deck fetch more.
        repeat(15) {
            currentFragment(main).requireView().findViewById<View>(R.id.swipeLeft).performClick()
            advance(300)
        }
        // The adapter then holds the 3 cards left and 2 new ones. Together with the first 20, that
        // gives 22 different fileIDs.
        waitUntil("the next cards") { cards(main).size == 5 }
        val all = first.map { it.fileID } + cards(main).drop(3).map { it.fileID }
        assertEquals("no card comes twice", 22, all.distinct().size)

        touch(deck(main), 0f)
        waitUntil("the copy's page") { currentFragment(main) is QDWebViewFixFragment }
        nav(main).navigateUp()
        // Coming back from a card's page reloads the deck from the newest item, so the first 20
        // cards return in the same order.
        waitUntil("the deck again") { currentFragment(main) is GuangChangFragment && cards(main).size >= 20 }
        assertEquals("from the newest, each once", first.map { it.fileID }, cards(main).map { it.fileID })
    }

    @Test
    fun tappingTheTopCardOpensItsPage() {
        val main = openSquare()
        // Without extra items the square has 4 cards, the first being 3001.
        waitUntil("the cards") { cards(main).size == 4 }
        assertEquals("把每一天都当作新的开始。", topText(main))
        touch(deck(main), 0f)
        waitUntil("the copy's page") { currentFragment(main) is QDWebViewFixFragment }
        val args = currentFragment(main).requireArguments()
        // The copy's page is opened with a URL ending in its fileID and EXTRA_TYPE "1".
        assertTrue(args.getString("EXTRA_URL")!!.endsWith("/site/detailOffical/3001"))
        assertEquals("1", args.getString("EXTRA_TYPE"))

        nav(main).navigateUp()
        waitUntil("the square again") { currentFragment(main) is GuangChangFragment && cards(main).isNotEmpty() }
        advance(500)
        // After the page is left, the square reloads the same 4 cards in order.
        assertEquals(listOf(3001L, 3002L, 3003L, 3004L), cards(main).map { it.fileID })

        nav(main).navigate(R.id.guangChangFragment2) // the square's other page shows the same deck
        waitUntil("its cards") { currentFragment(main) is GuangChangFragment2 && cards(main).size == 4 && deck(main).visibility == View.VISIBLE }
    }

    @Test
    fun anEmptySquareShowsTheEmptyStateAndAddingAsksAGuestToLogIn() {
        // A guest, with the square's items removed on the server.
        CacheUtil.setUser(null)
        CacheUtil.setIsLogin(false)
        server.removeItems(2)
        val main = openSquare()
        val page = currentFragment(main).requireView()
        waitUntil("the empty state") { texts(page).contains("暂无数据") }
        // With no cards, the bottom bar and the deck are hidden and only the "暂无数据" empty state
        // shows.
        assertEquals(View.GONE, page.findViewById<View>(R.id.layout_bottom).visibility)
        assertEquals(View.GONE, deck(main).visibility)

        // The add button leads a guest to LoginFragment instead of the add page.
        page.findViewById<View>(R.id.img_bar_right).performClick()
        waitUntil("the login page") { currentFragment(main) is LoginFragment }
    }
}
