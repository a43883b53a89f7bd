/*
 * Shows a month calendar with a holiday grid for the selected day, and a paged article list
 * beneath it. On start, today is selected, the current year's holidays are requested and the first
 * article page is loaded. Holiday results are grouped by year-month into resultMap. taskhit then
 * copies the selected month into currentmonthmap, keyed by full date, and marks those days on the
 * calendar. setHolidayList shows the entries for the selected day, while articles page with a
 * cursor of lastFileID and rowNumber that the observer advances and pull-to-refresh resets.
 */
package com.draletor.app.calendar

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jeek.calendar.widget.calendar.CalendarUtils
import com.jeek.calendar.widget.calendar.OnCalendarClickListener
import com.jeek.calendar.widget.calendar.month.MonthCalendarView
import com.jeek.calendar.widget.calendar.schedule.ScheduleLayout
import com.draletor.app.R
import com.draletor.app.app.base.BaseActivity
import com.draletor.app.app.ext.init
import com.draletor.app.app.ext.initLoadMore
import com.draletor.app.app.ext.initRefresh
import com.draletor.app.app.network.stateCallback.ListDataUiState
import com.draletor.app.calendar.adapter.HolidaysAdapter
import com.draletor.app.calendar.model.HolidaysEntity
import com.draletor.app.calendar.vm.CalenderViewModel
import com.draletor.app.databinding.ActivityCalendarBinding
import com.draletor.app.ext.DisplayUtil
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.weight.shadow.ShadowDrawable
import com.draletor.app.viewmodel.state.ArticleViewModel
import kotlinx.android.synthetic.main.activity_calendar.*
import java.util.Calendar

/**
 * Registered as the ScheduleLayout click listener, so onClickDate drives which month and day the
 * holiday grid shows.
 */
class CalendarActivity : BaseActivity<ArticleViewModel, ActivityCalendarBinding>(),
    OnCalendarClickListener {

    /**
     * Count of articles loaded so far, sent together with lastFileID as the paging cursor; it is
     * set to data.size after each non-empty page and reset to 0 on refresh.
     */
    private var rowNumber: Long = 0
    private var cid: String? = null
    private var lastFileID: Long = 0//上一次请求的时候最后一条数据的fileID


    override fun layoutId() = R.layout.activity_calendar

    /**
     * Selected date. month is zero-based as returned by Calendar, so labels and date keys add 1 to
     * it.
     */
    var year = 0
    var month = 0
    var day = 0

    private val data = mutableListOf<FollowFeedEntity>()
    private val calenderViewModel: CalenderViewModel by viewModels()
    private var holidaysData: ArrayList<HolidaysEntity> = arrayListOf()
    private val holidaysAdapter: HolidaysAdapter by lazy { HolidaysAdapter(holidaysData) }
    /**
     * Holidays of the loaded year, grouped under the year-month part of their date string; a date
     * in yyyy-MM-dd form is filed under yyyy-MM.
     */
    private val resultMap: MutableMap<String, MutableList<HolidaysEntity>> = HashMap()
    /**
     * Holidays of the selected month only, keyed by their full date string; onClickDate clears it
     * and taskhit rebuilds it.
     */
    private val currentmonthmap: MutableMap<String, MutableList<HolidaysEntity>> =
        HashMap()
    val adapter: CalenderAdapter by lazy { CalenderAdapter(data) }

    override fun onCreate(savedInstanceState: Bundle?) {
        val window = window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.statusBarColor = Color.TRANSPARENT
            // This assignment replaces the value set above, so the final flags are light status
            // bar icons plus full-screen layout, without LAYOUT_STABLE.
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        super.onCreate(savedInstanceState)
    }

    override fun initView(savedInstanceState: Bundle?) {
        val slSchedule = findViewById<ScheduleLayout>(R.id.slSchedule)
        slSchedule.setOnCalendarClickListener(this)
        // Holidays are laid out in two columns.
        recyclerview_holidays.init(GridLayoutManager(this@CalendarActivity, 2), holidaysAdapter)
        ShadowDrawable.setShadowDrawable(recyclerview_holidays, Color.parseColor("#ffffff"), DisplayUtil.dip2px(this, 4F),// 阴影的圆角角度，同样可设置topLeftCorner、topRightCorner、bottomLeftCorner、bottomRightCorner分别设置四角角度
            Color.parseColor("#10000000"), //阴影的颜色  shadowColor
            DisplayUtil.dip2px(this, 2F),//阴影的大小
            0, //阴影的横向位移，正值向右位移，负值向左位移
            0 //阴影的纵向位移，正值向下位移，负值向上位移
        )
        adapter.setItemClick { item, v, position ->

        }
        srl_list.initRefresh {
            // A refresh resets the paging cursor and the list so the request starts from the first page.
            data.clear()
            // The adapter is told right after clearing, so the list does not keep drawing removed
            // items while the first page loads.
            adapter.notifyDataSetChanged()
            lastFileID = 0

            rowNumber = 0

            getData(true)

        }
        srl_list.initLoadMore {

            getData(false)
        }
        findViewById<ScheduleLayout>(R.id.slSchedule).setCalendarScrollTopListener {
        }
        // The screen starts on today; Calendar.MONTH is zero-based, so January is 0.
        val calendar = Calendar.getInstance()
        year = calendar[Calendar.YEAR]
        month = calendar[Calendar.MONTH]
        day = calendar[Calendar.DATE]
        findViewById<ScheduleLayout>(R.id.slSchedule).initData(year,month,day)
        // Holidays are fetched per year; the response observer fills resultMap and marks the
        // current month.
        calenderViewModel.getHolidays(year)
        findViewById<ImageView>(R.id.iv_left).setOnClickListener {
            findViewById<MonthCalendarView>(R.id.mcvCalendar).onClickLast()
        }
        findViewById<ImageView>(R.id.iv_right).setOnClickListener {
            findViewById<MonthCalendarView>(R.id.mcvCalendar).onClickNext()
        }
        findViewById<ImageView>(R.id.img_bar_back).setOnClickListener {
            finish()
        }
        initScheduleList()
        // cid must be set before getData, which dereferences it with !!, so a missing column_id
        // extra makes that call throw.
        cid = intent.extras?.getString(COLUMN_ID)
        //加载数据
        getData(true)
    }

    private var scheduleRecyclerView: RecyclerView? = null
    private fun initScheduleList() {
        // Articles are shown in the RecyclerView that ScheduleLayout exposes, so they scroll
        // inside the calendar layout, not in a separate list.
        scheduleRecyclerView = findViewById<ScheduleLayout>(R.id.slSchedule).schedulerRecyclerView as RecyclerView
        val linearLayoutManager = LinearLayoutManager(this)
        scheduleRecyclerView!!.layoutManager = linearLayoutManager
        scheduleRecyclerView!!.setHasFixedSize(true)
        scheduleRecyclerView!!.isNestedScrollingEnabled = false
        scheduleRecyclerView!!.adapter = adapter
    }


    override fun createObserver() {
        mViewModel.articleViewModel.observe(this, { state: ListDataUiState<FollowFeedEntity>? ->

                if (state!=null&&state.listData.size>0){
                // Pages are appended, which is why refresh clears data before requesting the first
                // page.
                data.addAll(state.listData)
                //在请求回来数据后 我们将当前 最后一条条目 的 fid 记录下来
                //如果没有数据 或者集合长度为0 证明没有更多数据的
                lastFileID = if (data.size <= 0) 0 else data[data.size - 1].fileID
                // After two pages of 20 items, lastFileID is the fileID of the 40th item and
                // rowNumber is 40, so the next request continues after it.
                rowNumber = data.size.toLong()}
                // Runs for every emission, a null one included, so the refresh indicator always
                // stops.
                srl_list.finishRefresh()
                if (state==null){
                    return@observe
                }
                // Load-more is only finished when the first page was not empty.
                if (!state.isFirstEmpty) {

                    //无更多数据状态处理
                    if (!state.hasMore) srl_list.finishLoadMoreWithNoMoreData() else srl_list.finishLoadMore()
                }
                adapter.notifyDataSetChanged()
                dismissLoading()

        })

        calenderViewModel.holidaysData.observe(this) {
           if  (it!=null){
               // A failed or empty result hides the grid rather than keeping holidays shown from
               // an earlier response.
               if (it.isSuccess&&it.listData.size>0){
                   holidaysAdapter.data.clear()
                   holidaysData = it.listData
                   resultMap.clear()
                   val size = holidaysData.size
                   if (size > 0) {
                       for (i in 0 until size) {
                           val holidaysEntity = holidaysData[i]
                           val issuedate = holidaysEntity.date
                           // Cuts at the last dash, so a date yyyy-MM-dd gives the key yyyy-MM.
                           val index = issuedate.lastIndexOf("-")
                           val substring = issuedate.substring(0, index)
                           if (resultMap.containsKey(substring)) {
                               // The cast holds because every value put into resultMap here is
                               // created as an ArrayList.
                               val orders = resultMap[substring] as java.util.ArrayList<HolidaysEntity>
                               orders.add(holidaysEntity)
                               resultMap[substring] = orders
                           } else {
                               val orders = ArrayList<HolidaysEntity>()
                               orders.add(holidaysEntity)
                               resultMap[substring] = orders
                           }
                       }
                   }

                   // Uses the stored year and month, so after a year change in onClickDate the
                   // newly loaded year is applied to the date that was clicked.
                   taskhit(year, month)
                   setHolidayList()
               }else{
                   holidaysAdapter.data.clear();
                   holidaysAdapter.notifyDataSetChanged()
                   recyclerview_holidays.setVisibility(View.GONE)
                   Log.e("zhangsan", "暂无数据")
               }
           }
        }
    }

    fun setHolidayList(){
        if (currentmonthmap.size!=0){
            // Pads to two digits: month index 2 gives 03 and day 7 gives 07. The result is a
            // yyyy-MM-dd key that only matches when the entities' own date strings use the same
            // padded form.
            val monthStr = if (((month+1).toString().length==1)) "0"+(month+1) else "${month+1}"
            val dayStr =if (day.toString().length==1) "0"+day else "${day}"
            var dateStr = "${year}-"+monthStr+"-"+dayStr
           if (currentmonthmap.containsKey(dateStr)){
               holidaysAdapter.data = currentmonthmap[dateStr] as MutableList<HolidaysEntity>
               holidaysAdapter.notifyDataSetChanged()
               recyclerview_holidays.setVisibility(View.VISIBLE)
           }else {
               holidaysAdapter.data.clear();
               holidaysAdapter.notifyDataSetChanged()
               recyclerview_holidays.setVisibility(View.GONE)
           }

        }else {
            holidaysAdapter.data.clear();
            holidaysAdapter.notifyDataSetChanged()
            recyclerview_holidays.setVisibility(View.GONE)
        }

    }

    /**
     * Expects resultMap to be filled and currentmonthmap to be empty. Otherwise the month's
     * entries are appended again to the existing lists and the hint counts grow.
     */
    fun taskhit(year:Int ,month:Int){
        if (resultMap.size==0) return

        var monthStr = month+1
        // month index 2 gives monthStr 3 and the key yyyy-03, while month index 10 gives 11 and
        // the key yyyy-11.
        val dateStr =
        if (monthStr.toString().length==1) year.toString() + "-0" + monthStr.toString() else year.toString() + "-" + monthStr.toString()

        if (!resultMap.containsKey(dateStr)) return
        val list = resultMap[dateStr] as java.util.ArrayList<HolidaysEntity>
        if (list.size==0) return
        val size = list.size
        if (size > 0) {
            for (i in 0 until size) {
                val holidaysEntity = list[i]
                val issuedate = holidaysEntity.date
                if (currentmonthmap.containsKey(issuedate)) {
                    val orders = currentmonthmap[issuedate] as java.util.ArrayList<HolidaysEntity>
                    orders.add(holidaysEntity)
                    currentmonthmap[issuedate] = orders
                } else {
                    val orders = ArrayList<HolidaysEntity>()
                    orders.add(holidaysEntity)
                    currentmonthmap[issuedate] = orders
                }
            }
        }
        if (currentmonthmap.size!=0){
            val list1 = mutableListOf<Int>()
            // Each day of the month that has holidays becomes one calendar hint, and its holiday
            // count is registered with CalendarUtils for that year, month and day.
            for (mutableListEntry in currentmonthmap.entries) {
               val key = mutableListEntry.key
                val orders = mutableListEntry.value
                var daystr = key.split("-")[2]

                // Strips the leading zero, so 05 becomes 5. replace removes every 0, but only
                // padded days start with 0, and those contain just one.
                if (daystr.startsWith("0")){
                    daystr=daystr.replace("0","")
                }
                list1.add(daystr.toInt())

               CalendarUtils.getInstance(this).addHintDayNum(year,month,daystr.toInt(),orders.size)
            }
            // list1 holds the plain day numbers of the month and is passed to both hint calls
            // before the layout is redrawn.
            slSchedule.removeTaskHints(list1)
            slSchedule.addTaskHints(list1)
            slSchedule.postInvalidate()
        }

    }
    override fun onClickDate(year: Int, month: Int, day: Int) {
        // month is zero-based, hence month+1 in the label.
        tv_time.setText("${year}年${month+1}月${day}日")
        // A different year needs new holiday data. The fields are stored first so the response
        // observer's taskhit and setHolidayList use the clicked date.
        if (year!=this@CalendarActivity.year) {
            calenderViewModel.getHolidays(year)
            this@CalendarActivity.year =year
            this@CalendarActivity.month=month
            this@CalendarActivity.day=day
            // Cleared so the observer rebuilds the month from the new year's data instead of
            // adding to the old one.
            currentmonthmap.clear()
        }else{
            this@CalendarActivity.year =year
            this@CalendarActivity.month=month
            this@CalendarActivity.day=day
            // Same year, so the month is rebuilt from the cached resultMap without a request;
            // clearing first keeps the hint counts from doubling.
            currentmonthmap.clear()
            taskhit(this@CalendarActivity.year, this@CalendarActivity.month)
            setHolidayList()
        }




    }

    override fun onPageChange(year: Int, month: Int, day: Int) {//月分变化
    }

    /**
     * 分页获取栏目列表数据
     *
     */
    private fun getData(isRefresh:Boolean) {
        // Passes the refresh flag, a fixed true, the column id and the cursor pair. On the first
        // load and on every refresh the cursor is 0 and 0.
        mViewModel.getArticleList(
            isRefresh,
            true,
            cid!!.toString(),
            lastFileID,
            rowNumber,
            ""
        )
    }
    companion object {
        private const val COLUMN_ID = "column_id"
    }
}
