/*
 * Drives the calendar screens against the test server as a user would: the calendar page opened
 * from the home card, and two activities started directly with a column id. Day cells are found by
 * their IntArray tag of year, 0-based month and day. Other months are reached only through the
 * arrow buttons, so every change runs through the same click handlers a finger would. Each step
 * waits on the main looper for network results before asserting, and lists are pulled through
 * SmartRefreshLayout's own refresh and load-more calls.
 */
package com.draletor.app.calendar

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.draletor.app.AppTest
import com.draletor.app.R
import com.draletor.app.ui.fragment.search.SearchFragment
import com.draletor.app.ui.fragment.web.QDWebViewFixFragment
import com.draletor.app.utils.DateUtility
import com.jeek.calendar.widget.calendar.schedule.ScheduleLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

@Config(qualifiers = "w360dp-h720dp")
class CalendarTest : AppTest() {
    /**
     * Read once per test instance, so the assertions on today's texts and cells expect the date
     * not to change while a test runs.
     */
    private val today: Calendar = Calendar.getInstance()
    private val year = today[Calendar.YEAR]

    /**
     * Returns only once the page shows its first articles, so callers can read the list straight
     * away. Each wait is needed because the card, the page and the articles all appear
     * asynchronously.
     */
    private fun openFromHome(): Pair<com.draletor.app.ui.activity.MainActivity, CalendarFragment> {
        val main = launchMain()
        waitUntil("the home cards") { main.findViewById<View>(R.id.layout_rili) != null }
        main.findViewById<View>(R.id.layout_rili).performClick()
        waitUntil("the calendar page") { currentFragment(main) is CalendarFragment }
        val page = currentFragment(main) as CalendarFragment
        waitUntil("today's articles") { titles(page.requireView()).isNotEmpty() }
        return main to page
    }

    /** The titles the article list under the calendar shows. */
    private fun titles(root: View): List<String> {
        // Only rows attached as children of the RecyclerView are read, so rows outside the
        // laid-out area are not counted.
        val list = root.findViewById<ScheduleLayout>(R.id.slSchedule).schedulerRecyclerView
        return (0 until list.childCount).map { (list.getChildAt(it).findViewById<TextView>(R.id.item_integral_name)).text.toString() }
    }

    /**
     * Formats a date as tv_time shows it; [m] is 0-based as in Calendar, hence m + 1.
     */
    private fun dateText(y: Int, m: Int, d: Int) = "${y}年${m + 1}月${d}日"

    /** Turns the month calendar with its arrows to month [m] of year [y] (0-based) and taps day [d]. */
    private fun tapDate(root: View, y: Int, m: Int, d: Int) {
        val shown = root.findViewById<TextView>(R.id.tv_time).text.toString().split("年", "月")
        // Splitting tv_time on 年 and 月 leaves the year, the 1-based month and the day part. For a
        // shown month 3 and a target of the next year's first month (m = 0), steps = 1 * 12 + 0 -
        // 2 = 10 taps on the right arrow; a negative count taps the left arrow instead, one month
        // per tap.
        var steps = (y - shown[0].toInt()) * 12 + m - (shown[1].toInt() - 1)
        while (steps != 0) {
            root.findViewById<View>(if (steps > 0) R.id.iv_right else R.id.iv_left).performClick()
            steps += if (steps > 0) -1 else 1
        }
        // The cell lookup needs the target month on screen, so it runs only after the arrows have
        // turned the calendar. first throws if no cell carries that tag.
        cell(root, y, m, d).performClick()
    }

    private fun cell(root: View, y: Int, m: Int, d: Int): TextView =
        cells(root.findViewById(R.id.mcvCalendar)).first { (it.tag as IntArray).contentEquals(intArrayOf(y, m, d)) }

    /**
     * Searches the month view depth first; only TextViews tagged with an IntArray count as day
     * cells.
     */
    private fun cells(view: View): List<TextView> = when {
        view is TextView && view.tag is IntArray -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { cells(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Whether the day carries the calendar's hint dot. */
    private fun marked(root: View, y: Int, m: Int, d: Int) =
        (cell(root, y, m, d).compoundDrawables[3] as GradientDrawable).color!!.defaultColor != Color.TRANSPARENT

    /**
     * texts skips views that are not visible, so a hidden holiday list reads as empty.
     */
    private fun holidays(root: View): List<String> = texts(root.findViewById(R.id.recyclerview_holidays))

    /** Pulls the list down (refresh) or up (load more) and waits until it has settled. */
    private fun pull(layout: SmartRefreshLayout, up: Boolean) {
        // The wait moves the clock 100 ms on each poll, so the pull animation and its request can
        // finish and the layout returns to RefreshState.None.
        if (up) layout.autoLoadMore() else layout.autoRefresh()
        waitUntil("the pull to end") { advance(100); layout.state == RefreshState.None }
    }

    @Test
    fun pageFromHomeShowsTodayAndTheArticlesOfATappedDate() {
        val (main, page) = openFromHome()
        val root = page.requireView()
        assertEquals(DateUtility().StringData(), root.findViewById<TextView>(R.id.tv_bar_left).text.toString())
        assertEquals(dateText(year, today[Calendar.MONTH], today[Calendar.DAY_OF_MONTH]), root.findViewById<TextView>(R.id.tv_time).text)
        assertEquals(listOf("今日热点：适合今天发的文案"), titles(root))

        val yesterday = (today.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, -1) }
        // Yesterday may fall in the previous month or year; when it does, tapDate turns the
        // calendar back with the arrow.
        tapDate(root, yesterday[Calendar.YEAR], yesterday[Calendar.MONTH], yesterday[Calendar.DAY_OF_MONTH])
        assertEquals(dateText(yesterday[Calendar.YEAR], yesterday[Calendar.MONTH], yesterday[Calendar.DAY_OF_MONTH]),
            root.findViewById<TextView>(R.id.tv_time).text)
        waitUntil("yesterday's articles") { titles(root) == listOf("昨日热点回顾") }

        val list = root.findViewById<ScheduleLayout>(R.id.slSchedule).schedulerRecyclerView
        list.getChildAt(0).findViewById<View>(R.id.item_integral_name).performClick()
        waitUntil("the article page") { currentFragment(main) is QDWebViewFixFragment }
        assertTrue(currentFragment(main).requireArguments().getString("EXTRA_URL")!!.endsWith("/site/detailArticle/2010"))

        // Added before going back, so the page's load after the return already sees them. With
        // today's one article shown above, 22 are expected in all.
        server.addItems(0, 12, 21)
        nav(main).navigateUp()
        waitUntil("the calendar again") { currentFragment(main) is CalendarFragment }
        val again = currentFragment(main) as CalendarFragment
        // At least 20 means the first page is in. The load more that follows must bring the rest,
        // with no article repeated across pages.
        waitUntil("today's first page again") { again.adapter.data.size >= 20 }
        pull(again.requireView().findViewById(R.id.srl_list), up = true)
        val ids = again.adapter.data.map { it.fileID }
        assertEquals("today's 22 articles, each once", 22 to 22, ids.size to ids.distinct().size)
        again.requireView().findViewById<View>(R.id.img_bar_right).performClick()
        waitUntil("search") { currentFragment(main) is SearchFragment }
    }

    @Test
    fun holidaysAreMarkedAndListedForTheirDayAndFetchedAgainForANewYear() {
        val (_, page) = openFromHome()
        val root = page.requireView()
        // Month index 11 is the last month of the year. Its 25th must show the holiday and the
        // hint dot, and the 24th must have neither.
        tapDate(root, year, 11, 25)
        waitUntil("the day's holiday") { holidays(root) == listOf("圣诞节") }
        assertTrue(marked(root, year, 11, 25))
        assertFalse(marked(root, year, 11, 24))
        cell(root, year, 11, 24).performClick()
        assertEquals(View.GONE, root.findViewById<View>(R.id.recyclerview_holidays).visibility)

        root.findViewById<View>(R.id.iv_right).performClick()
        // The right arrow from the last month moves into the next year and keeps the day of month
        // just tapped, the 24th.
        assertEquals(dateText(year + 1, 0, 24), root.findViewById<TextView>(R.id.tv_time).text)
        // Marks for the new year arrive asynchronously, and December's marks must not carry over
        // to the same days of January.
        waitUntil("next year's holidays") { marked(root, year + 1, 0, 1) }
        assertFalse("no mark left over from December", marked(root, year + 1, 0, 25))
        cell(root, year + 1, 0, 1).performClick()
        waitUntil("the new year's holiday") { holidays(root) == listOf("元旦") }
    }

    @Test
    fun refreshReloadsTheDayAndLoadMoreAppendsItsNextPage() {
        // Added before the page opens, so its first load already returns a full page of 20.
        server.addItems(0, 12, 19)
        val (_, page) = openFromHome()
        val root = page.requireView()
        val refresh = root.findViewById<SmartRefreshLayout>(R.id.srl_list)
        waitUntil("the first page") { page.adapter.data.size == 20 }

        // With nothing beyond the first page, load more must leave the 20 rows as they are.
        pull(refresh, up = true)
        assertEquals("a page past the end keeps the list", 20, page.adapter.data.size)

        // Two more items make the day longer than one page. The refresh must reload the first
        // page, which shows because an id not in the earlier list appears. The next load more must
        // then append only the remaining two, for 22 distinct.
        server.addItems(0, 12, 2)
        val before = page.adapter.data.map { it.fileID }
        pull(refresh, up = false)
        waitUntil("the day reloaded") { page.adapter.data.size == 20 && page.adapter.data.any { it.fileID !in before } }
        assertEquals(20, page.adapter.data.map { it.fileID }.distinct().size)
        pull(refresh, up = true)
        waitUntil("the next page") { page.adapter.data.size == 22 }
        assertEquals(22, page.adapter.data.map { it.fileID }.distinct().size)
    }

    private fun <T : Activity> byIntent(type: Class<T>): T =
        Robolectric.buildActivity(type, Intent().putExtra("column_id", "12")).setup().get()

    private fun activityTitles(activity: Activity) = titles(activity.window.decorView)

    @Test
    fun calendarActivityByColumnIdShowsTheCalendarHolidaysAndTheColumnsArticles() {
        val activity = byIntent(CalendarActivity::class.java)
        val root = activity.window.decorView
        assertEquals(dateText(year, today[Calendar.MONTH], today[Calendar.DAY_OF_MONTH]), root.findViewById<TextView>(R.id.tv_time).text)
        waitUntil("the column's articles") { activityTitles(activity) == listOf("今日热点：适合今天发的文案", "昨日热点回顾") }
        // Month index 9, day 1: the activity lists the holiday for that day and marks its cell the
        // way the fragment does.
        tapDate(root, year, 9, 1)
        waitUntil("the holiday") { holidays(root) == listOf("国庆节") }
        assertTrue(marked(root, year, 9, 1))

        pull(root.findViewById(R.id.srl_list), up = false)
        assertEquals(listOf("今日热点：适合今天发的文案", "昨日热点回顾"), activityTitles(activity))
    }

    @Test
    fun calendar2ActivityByColumnIdOpensOnToday() {
        val activity = byIntent(Calendar2Activity::class.java)
        val root = activity.window.decorView
        val (m, d) = today[Calendar.MONTH] to today[Calendar.DAY_OF_MONTH]
        assertEquals(dateText(year, m, d), root.findViewById<TextView>(R.id.tv_time).text)
        // Today's cell is drawn in white, as the selected day, when the activity opens.
        assertEquals(Color.WHITE, cell(root, year, m, d).currentTextColor)
        waitUntil("the column's articles") { activityTitles(activity) == listOf("今日热点：适合今天发的文案", "昨日热点回顾") }
        pull(root.findViewById(R.id.srl_list), up = false)
        assertEquals(listOf("今日热点：适合今天发的文案", "昨日热点回顾"), activityTitles(activity))
    }
}
