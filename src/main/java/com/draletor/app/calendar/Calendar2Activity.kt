/*
 * Shows a month and week calendar above a paged schedule list of FollowFeedEntity items that
 * ArticleViewModel loads. Tapping a date in the month view writes that date to the title and
 * passes it on to the week view. The list pages by a cursor of lastFileID and rowNumber. A refresh
 * clears the list and zeroes the cursor before it requests data, and a load-more requests with the
 * current cursor. The observer appends each result to the data list that the adapter also holds,
 * then moves the cursor forward.
 */
package com.draletor.app.calendar

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jeek.calendar.widget.calendar.OnCalendarClickListener
import com.jeek.calendar.widget.calendar.month.MonthCalendarView
import com.jeek.calendar.widget.calendar.schedule.ScheduleLayout
import com.jeek.calendar.widget.calendar.week.WeekCalendarView
import com.draletor.app.R
import com.draletor.app.app.base.BaseActivity
import com.draletor.app.app.ext.initLoadMore
import com.draletor.app.app.ext.initRefresh
import com.draletor.app.databinding.ActivityCalendarBinding
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.viewmodel.state.ArticleViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.util.Calendar

class Calendar2Activity : BaseActivity<ArticleViewModel, ActivityCalendarBinding>() {
    companion object {
        private const val COLUMN_ID = "column_id"
    }

    override fun layoutId(): Int = R.layout.activity_calendar

    private var scheduleRecyclerView: RecyclerView? = null

    /**
     * Read from the COLUMN_ID extra before the first getData, because getData dereferences it with
     * !!.
     */
    private var cid: String? = null
    private val data = mutableListOf<FollowFeedEntity>()
    /**
     * Paging cursor: the fileID of the last loaded item, or 0 before the first page and after a
     * refresh.
     */
    private var lastFileID: Long = 0
    /**
     * Count of items loaded so far, sent along with lastFileID.
     */
    private var rowNumber: Long = 0
    /**
     * Wraps the same data list the observer appends to, so new rows only show after
     * notifyDataSetChanged.
     */
    val adapter: CalenderAdapter by lazy {
        CalenderAdapter(data)
    }

    /**
     * The window flags are set before super.onCreate, so they are already in place when the base
     * class starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val window = window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            //允许 ContentView 延伸到状态栏
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            // The systemUiVisibility assignment below replaces the earlier one, keeping
            // LAYOUT_FULLSCREEN, dropping LAYOUT_STABLE and adding dark status-bar icons.
            window.setStatusBarColor(Color.TRANSPARENT)

            //设置状态栏下字体颜色
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        super.onCreate(savedInstanceState)
    }

    override fun initView(savedInstanceState: Bundle?) {

        findViewById<MonthCalendarView>(R.id.mcvCalendar).setOnCalendarClickListener(object :
            OnCalendarClickListener {
            override fun onClickDate(year: Int, month: Int, day: Int) {
                // month is zero-based, as in java.util.Calendar, so onClickDate(y, 0, 5) shows
                // y年1月5日.
                findViewById<TextView>(R.id.tv_time).text = "$year" + "年" + (month + 1) + "月" + day + "日"
                findViewById<WeekCalendarView>(R.id.wcvCalendar).onClickDate(year, month, day)
            }

            override fun onPageChange(year: Int, month: Int, day: Int) {
            }

        })
        adapter.setItemClick { _, _, _ -> }
        findViewById<SmartRefreshLayout>(R.id.srl_list).initRefresh {
            // Refresh resets the paging cursor and the list so the request starts from the first page.
            data.clear()
            adapter.notifyDataSetChanged()
            lastFileID = 0
            rowNumber = 0
            getData(true)
        }

        findViewById<SmartRefreshLayout>(R.id.srl_list).initLoadMore {
            getData(false)
        }
        findViewById<ScheduleLayout>(R.id.slSchedule).setCalendarScrollTopListener {
        }
        val calendar1: Calendar = Calendar.getInstance()
        // Opens on today's date. Calendar.MONTH is zero-based, the same as the month that
        // onClickDate receives.
        findViewById<ScheduleLayout>(R.id.slSchedule).initData(
            calendar1.get(Calendar.YEAR),
            calendar1.get(Calendar.MONTH),
            calendar1.get(Calendar.DAY_OF_MONTH)
        )

        findViewById<ImageView>(R.id.iv_left).setOnClickListener {
            findViewById<MonthCalendarView>(R.id.mcvCalendar).onClickLast()
        }
        findViewById<ImageView>(R.id.iv_right).setOnClickListener {
            findViewById<MonthCalendarView>(R.id.mcvCalendar).onClickNext()
        }
        findViewById<ImageView>(R.id.img_bar_back).setOnClickListener { finish() }

        // The adapter is attached before the first load, so the first result has a list to render
        // into.
        initScheduleList()
        cid = intent.extras?.getString(COLUMN_ID)
        getData(true)
    }

    private fun initScheduleList() {
        scheduleRecyclerView = findViewById<ScheduleLayout>(R.id.slSchedule).getSchedulerRecyclerView()
        val layoutManager = LinearLayoutManager(this)
        scheduleRecyclerView!!.layoutManager = layoutManager
        scheduleRecyclerView!!.setHasFixedSize(true)
        scheduleRecyclerView!!.isNestedScrollingEnabled = false
        scheduleRecyclerView!!.adapter = adapter
    }

    override fun createObserver() {
        // The observer handles both first-page and later-page results, because refresh and
        // load-more share the same LiveData.
        mViewModel.articleViewModel.observe(this, Observer {
            if (it != null) {
                if (it.listData.size > 0) {
                    data.addAll(it.listData)
                    // Items were just appended, so the list is not empty and the cursor takes the
                    // fileID of the last item. For example, after two pages of 20 items, rowNumber
                    // becomes 40 and lastFileID is the 40th item's fileID.
                    lastFileID = if (data.size <= 0) {
                        0
                    } else {
                        data[data.size - 1].fileID
                    }
                    rowNumber =  data.size.toLong()
                }
            }
            // Runs on every emission, null included, so the refresh spinner always stops.
            findViewById<SmartRefreshLayout>(R.id.srl_list).finishRefresh()
            if (it != null) {
                // When isFirstEmpty is true, load-more is not finished, the adapter is not
                // notified and the loading indicator stays up.
                if (!it.isFirstEmpty) {
                    // hasMore false turns the footer into the no-more-data state, which stops
                    // further load-more calls.
                    if (!it.hasMore) {
                        findViewById<SmartRefreshLayout>(R.id.srl_list).finishLoadMoreWithNoMoreData()
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.srl_list).finishLoadMore()
                    }
                    adapter.notifyDataSetChanged()
                    dismissLoading()
                }
            }
        })
    }

    private fun getData(isRefresh: Boolean) {
        // isRefresh is passed straight through. The remaining arguments are true, cid, the current
        // cursor pair and an empty string.
        mViewModel.getArticleList(isRefresh, true, cid!!, lastFileID, rowNumber,"")
    }
}
