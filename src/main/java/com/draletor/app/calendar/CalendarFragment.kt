/*
 * Shows a month calendar with a holiday grid and a paged article list for the selected date.
 * Holidays come per year from CalenderViewModel. The holidays observer groups them by "yyyy-MM" in
 * resultMap. taskhit then copies the selected month into currentmonthmap, keyed by full date, and
 * marks those days on the calendar. setHolidayList then shows the entries for the selected day.
 * Articles load through ArticleViewModel with a cursor made of lastFileID and rowNumber, which is
 * reset on refresh and on each date tap.
 */
package com.draletor.app.calendar

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jeek.calendar.widget.calendar.CalendarUtils
import com.jeek.calendar.widget.calendar.OnCalendarClickListener
import com.jeek.calendar.widget.calendar.month.MonthCalendarView
import com.jeek.calendar.widget.calendar.schedule.ScheduleLayout
import com.jeek.calendar.widget.calendar.schedule.ScheduleRecyclerView
import com.draletor.app.R
import com.draletor.app.app.base.BaseFragment
import com.draletor.app.app.ext.init
import com.draletor.app.app.ext.initLoadMore
import com.draletor.app.app.ext.initRefresh
import com.draletor.app.calendar.adapter.HolidaysAdapter
import com.draletor.app.calendar.model.HolidaysEntity
import com.draletor.app.calendar.vm.CalenderViewModel
import com.draletor.app.channel.bean.Channel
import com.draletor.app.databinding.ActivityCalendarBinding
import com.draletor.app.ext.DisplayUtil
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.weight.shadow.ShadowDrawable
import com.draletor.app.utils.DateUtility
import com.draletor.app.utils.StringUtils
import com.draletor.app.viewmodel.state.ArticleViewModel
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.ext.navigateAction
import com.draletor.mvvm.ext.util.toJson
import com.draletor.mvvm.util.CacheUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.util.Calendar

class CalendarFragment : BaseFragment<ArticleViewModel, ActivityCalendarBinding>(),
    OnCalendarClickListener {
    /**
     * Selected date; month is zero-based as in java.util.Calendar, so January is 0 and every date
     * string adds 1.
     */
    var year = 0
    var month = 0
    var day = 0
    private var scheduleRecyclerView: RecyclerView? = null
    private var channel: Channel? = null

    companion object {
        private const val CHANNEL = "channel"
    }

    /**
     * Paging cursor sent with each article request; the observer sets it from the loaded list, and
     * refresh or a date tap sets it back to 0.
     */
    private var lastFileID: Long = 0
    private var rowNumber: Long=0

    private val data = mutableListOf<FollowFeedEntity>()
    private val calenderViewModel: CalenderViewModel by viewModels()
    private var holidaysData = arrayListOf<HolidaysEntity>()
    private val holidaysAdapter : HolidaysAdapter by lazy {
        HolidaysAdapter(holidaysData)
    }

    /**
     * Holidays of the loaded year grouped by month, keyed like "2024-05".
     */
    private val resultMap:MutableMap<String,MutableList<HolidaysEntity>> = mutableMapOf<String,MutableList<HolidaysEntity>>()
    /**
     * Holidays of the selected month only, keyed by full date like "2024-05-01"; it must be
     * cleared before each taskhit call because taskhit only appends.
     */
    private val currentmonthmap:MutableMap<String,MutableList<HolidaysEntity>> = mutableMapOf<String,MutableList<HolidaysEntity>>()


    override fun layoutId(): Int = R.layout.activity_calendar

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        arguments?.let {
            // The channel argument is required, because getData dereferences it with !! and would
            // throw without it.
            channel = it.getSerializable(CHANNEL) as Channel?
        }


        requireView().findViewById<ScheduleLayout>(R.id.slSchedule).setOnCalendarClickListener(this)//滚动日历

        requireView().findViewById<RecyclerView>(R.id.recyclerview_holidays).init(
            GridLayoutManager(requireContext(), 2),
            holidaysAdapter
        )

        ShadowDrawable.setShadowDrawable(
            requireView().findViewById<RecyclerView>(R.id.recyclerview_holidays),
            Color.parseColor("#ffffff"),
            DisplayUtil.dip2px(requireContext(), 4f), Color.parseColor("#10000000"), DisplayUtil.dip2px(
                requireContext(),
                2f
            ),0,0
        )

        //获取日期
        val dateUtility=DateUtility()
        val dateStrimg=dateUtility.StringData()
        requireView().findViewById<TextView>(R.id.tv_bar_left).text=dateStrimg


        // Type 3 items open the common web view with a link-detail URL, all others open the
        // article web page; in both cases the file ID is then saved to read history.
        adapter.setItemClick { item, v, position ->
            if (item.type == 3) {
                nav().navigateAction(
                    R.id.action_to_webviewcommonFragment,
                    Bundle().apply {
                        putParcelable("info", item)
                        putString(
                            "EXTRA_URL",
                            "https://h5.app.example/site/linkDetail/${item.fileID}"
                        )
                    })
            } else {
                nav().navigateAction(R.id.action_to_webFragment, Bundle().apply {
                    putParcelable("info", item)
                    putString(
                        "EXTRA_URL",
                        "https://h5.app.example/site/detailArticle/${item.fileID}"
                    )
                })
            }
            savareadhistory(item.fileID.toString())
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.srl_list).initRefresh {
            // A refresh empties the list and resets the cursor so that the request starts from the
            // first page.
            adapter.data.clear()
            adapter.notifyDataSetChanged()
            lastFileID = 0
            rowNumber = 0
            getData(true)
        }
        // Load more keeps the current cursor, so the next page follows the last loaded fileID.
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_list).initLoadMore { getData(false) }
        requireView().findViewById<ScheduleLayout>(R.id.slSchedule).setCalendarScrollTopListener(ScheduleLayout.CalendarScrollTopListener {

        })
        //获取当前年月日
        val calendar: Calendar = Calendar.getInstance()
        year = calendar.get(Calendar.YEAR)
        month = calendar.get(Calendar.MONTH)
        day = calendar.get(Calendar.DAY_OF_MONTH)

        // The calendar starts on today, and the holidays of the current year are requested so that
        // the observer can mark this month.
        requireView().findViewById<ScheduleLayout>(R.id.slSchedule).initData(year, month, day)
        calenderViewModel.getHolidays(year)

        requireView().findViewById<ImageView>(R.id.iv_left).setOnClickListener {
            // The arrows step the month view back or forward without changing the selected date.
            requireView().findViewById<MonthCalendarView>(R.id.mcvCalendar).onClickLast()
        }
        requireView().findViewById<ImageView>(R.id.img_bar_right).setOnClickListener {
            nav().navigateAction(R.id.action_calendarfragment_to_searchFragment)
        }
        requireView().findViewById<ImageView>(R.id.iv_right).setOnClickListener {
            requireView().findViewById<MonthCalendarView>(R.id.mcvCalendar).onClickNext()
        }
        requireView().findViewById<ImageView>(R.id.img_bar_back).setOnClickListener {
            nav().navigateUp()
        }
        initScheduleList()
    }

    private fun initScheduleList() {
        // The article list lives inside the ScheduleLayout and shares the lazy adapter, and so the
        // shared data list, with the observer.
        scheduleRecyclerView=requireView().findViewById<ScheduleLayout>(R.id.slSchedule).schedulerRecyclerView
        val layoutManager= LinearLayoutManager(requireContext())
        scheduleRecyclerView!!.layoutManager = layoutManager
        scheduleRecyclerView!!.setHasFixedSize(true)
        scheduleRecyclerView!!.isNestedScrollingEnabled= false
        scheduleRecyclerView!!.adapter=adapter
    }



    override fun createObserver() {
        mViewModel.articleViewModel.value = null // a view built again (back from an article) starts without the old view's result
        mViewModel.articleViewModel.observe(viewLifecycleOwner) { info ->
            if (info != null && info.listData.size > 0) {
                // New rows are appended to the shared list. The cursor becomes the last row's
                // fileID plus the row count; for example, after two pages of 10 rows, rowNumber is
                // 20.
                data.addAll(info.listData)
                lastFileID = if (data.size > 0) data[data.size - 1].fileID else 0
                rowNumber = data.size.toLong()
            } else if (info == null || info.isRefresh) {
                adapter.data.clear()
                adapter.notifyDataSetChanged()
            }
            //结束刷新动画
            requireView().findViewById<SmartRefreshLayout>(R.id.srl_list).finishRefresh()
            // The load-more footer and loading dialog are finished only when the result is not
            // flagged as the first empty load; hasMore chooses between "no more data" and a normal
            // finish.
            if (info != null && !info.isFirstEmpty) {
                if (!info.hasMore) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_list).finishLoadMoreWithNoMoreData()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_list).finishLoadMore()
                }
                adapter.notifyDataSetChanged()
                dismissLoading()
            }

        }

        calenderViewModel.holidaysData.observe(viewLifecycleOwner){
            if(it!=null){
                if(it.isSuccess && it.listData.size>0){
                    holidaysAdapter.data.clear()
                    // Holidays are regrouped from scratch on each success, so the month map for a
                    // new year never mixes with the previous one.
                    holidaysData=it.listData as ArrayList<HolidaysEntity>
                    resultMap.clear()
                    if (holidaysData.size>0){
                        holidaysData.forEach {
                            val date:String=it.date
                            // The month key is the date up to its last dash, so "2024-05-01" gives
                            // "2024-05".
                            val lastIndexOf = date.lastIndexOf("-")
                            val substring: String = date.substring(0, lastIndexOf)
                            val containsKey= resultMap.containsKey(substring)
                            if(containsKey){
                                val mutableList=resultMap.get(substring) as ArrayList<HolidaysEntity>
                                mutableList.add(it)
                                resultMap.put(substring,mutableList)
                            }else{
                                resultMap.put(substring, arrayListOf<HolidaysEntity>(it))// 没有此键 添加到集合
                            }

                        }
                    }
                    currentmonthmap.clear()
                    // With the new year grouped, the selected month is marked again and the day's
                    // holidays are refreshed.
                    if(resultMap.size!=0){
                        taskhit(year,month)
                    }
                    setHolidayList()
                }else{
                    // A failed or empty holiday result hides the grid.
                    holidaysAdapter.data.clear()
                    holidaysAdapter.notifyDataSetChanged()
                    requireView().findViewById<ScheduleRecyclerView>(R.id.recyclerview_holidays).visibility= View.GONE
                }
            }

        }
    }

    /**
     * Shows the holidays of the selected day, or hides the grid when the month or the day has
     * none.
     */
    fun setHolidayList() {
        if(currentmonthmap.size!=0){
            val monthstr=(month+1).toString()
            val daystr=day.toString()
            var monthshow:String=monthstr
            var dayshow:String=daystr
            // Month and day are zero-padded to match the holiday date keys: month 0 and day 7 in
            // 2024 give "2024-01-07".
            if(monthstr.length==1){
                monthshow="0"+(month+1)
            }
            if(daystr.length==1){
                dayshow="0"+day
            }
            val datestr="$year-$monthshow-$dayshow"
            val onDay=currentmonthmap.containsKey(datestr)
            if(onDay){
                val it=currentmonthmap.get(datestr)
                // The adapter gets the day's list from the map itself, not a copy.
                holidaysAdapter.data = it!!
                holidaysAdapter.notifyDataSetChanged()
                requireView().findViewById<ScheduleRecyclerView>(R.id.recyclerview_holidays).visibility= View.VISIBLE
            }else{
                holidaysAdapter.data.clear()
                holidaysAdapter.notifyDataSetChanged()
                requireView().findViewById<ScheduleRecyclerView>(R.id.recyclerview_holidays).visibility= View.GONE
            }
        }else{
            holidaysAdapter.data.clear()
            holidaysAdapter.notifyDataSetChanged()
            requireView().findViewById<ScheduleRecyclerView>(R.id.recyclerview_holidays).visibility= View.GONE
        }

    }


    /**
     * Copies one month's holidays from resultMap into currentmonthmap and marks each holiday day
     * on the calendar with its count.
     */
    fun  taskhit(year:Int,month:Int){
        // The month key is padded the same way as in the observer: month 4 gives months 5 and key
        // "2024-05".
        val months=month+1
        var keystr="$year-$months"
        if(months.toString().length==1){
            keystr="$year-0$months"
        }
        // It returns without marking anything when the year has no holidays, the month key is
        // absent or its list is empty.
        if(resultMap.size==0){
            return
        }
        val ifhas=resultMap.containsKey(keystr)
        //如果有数据
        if(!ifhas){
            return
        }
        val it=resultMap.get(keystr)
        if(it!!.size==0){
            return
        }

        if(it.size>0){
            for (i in 0..it.size -1){
                // Entries are grouped by full date, so two holidays on "2024-05-01" give one key
                // with a list of two.
                val date=it.get(i).date
                val containsKey= this.currentmonthmap.containsKey(date)
                if(containsKey){
                    val mutableList= this.currentmonthmap[date] as ArrayList<HolidaysEntity>
                    mutableList.add(it.get(i))
                    this.currentmonthmap[date] = mutableList
                }else{
                    this.currentmonthmap[date] = arrayListOf(it.get(i))// 没有此键 添加到集合
                }

            }
        }
        if(this.currentmonthmap.size!=0){
            var taskhitlist:MutableList<Int> = mutableListOf<Int>()
            this.currentmonthmap.entries.iterator().forEach {
               val key=it.key
               val value=it.value
                // The day number is the third dash-separated field. A leading zero is dropped by
                // removing zeros only when the field starts with 0, so "05" becomes 5 while "10"
                // stays 10.
                var taskhitday=key.split("-").get(2)
                if(taskhitday.startsWith("0")){
                    taskhitday=taskhitday.replace("0","")
                }
                taskhitlist.add(taskhitday.toInt())
                // The hint count sent to CalendarUtils is the number of holidays on that day.
                CalendarUtils.getInstance(requireContext()).addHintDayNum(year,month,taskhitday.toInt(),value.size)
            }
            // The same day list is removed and then added again, so days already marked are not
            // duplicated before the redraw.
            requireView().findViewById<ScheduleLayout>(R.id.slSchedule).removeTaskHints(taskhitlist)
            requireView().findViewById<ScheduleLayout>(R.id.slSchedule).addTaskHints(taskhitlist)
            requireView().findViewById<ScheduleLayout>(R.id.slSchedule).postInvalidate()
        }

    }


    /**
     * Asks ArticleViewModel for the selected date's articles; sh is true for a refresh and false
     * for load more.
     */
    private fun getData(sh: Boolean) {
        var monthstr = ""
        // The same zero padding as in setHolidayList is applied: month 8 and day 3 give
        // "2024-09-03".
        if ((month + 1) > 9) {
            monthstr = (month + 1).toString()
        } else {
            monthstr = 0.toString() + (month + 1)
        }
        var daystr = ""
        if (day < 10) {
            daystr = 0.toString() + day
        } else {
            daystr = day.toString()
        }
        val datestr = "$year-$monthstr-$daystr"
        mViewModel.getArticleList(
            sh, false,channel!!.cid.toString(), lastFileID,rowNumber,datestr
        )
    }

    /**
     * The adapter wraps the fragment's data list, so the observer's addAll shows up once it
     * notifies.
     */
    val adapter: CalenderAdapter by lazy {
        CalenderAdapter(data)
    }

    /**
     * Paging between months does nothing here; only a tap on a date changes the selection and
     * reloads.
     */
    override fun onPageChange(year: Int, month: Int, day: Int) {

    }

    override fun onClickDate(y: Int, m: Int, d: Int) {
        // The title is in Chinese date form, with the zero-based month plus 1.
        requireView().findViewById<TextView>(R.id.tv_time).text= "$y" + "年" + (m + 1) + "月" + d +"日"

        // A new year needs its own holiday list, and its maps are rebuilt in the holidays
        // observer. Either way the month map is cleared first because taskhit appends.
        if(y!=this@CalendarFragment.year){
            currentmonthmap.clear()
            // Here the selected date is set only after the request is sent, so the observer, which
            // reads year and month when the result arrives, marks the newly tapped month.
            calenderViewModel.getHolidays(y)
            this@CalendarFragment.year=y
            this@CalendarFragment.month=m
            this@CalendarFragment.day=d
        }else{
            this@CalendarFragment.year=y
            this@CalendarFragment.month=m
            this@CalendarFragment.day=d
            currentmonthmap.clear()
            // In the same year, the loaded resultMap is reused, so the month marks and the day's
            // holidays update at once without a request.
            taskhit(year,month)
            setHolidayList()
        }
        // Each tap starts the article list over at the first page for the new date.
        lastFileID = 0
        rowNumber = 0
        data.clear()
        getData(true)
    }


    /**
     * Appends the file ID to the cached read history and writes the whole list back as JSON; an
     * empty ID is ignored.
     */
    fun savareadhistory(fileid: String){
        if(StringUtils.isEmpty(fileid)){
            return
        }
        val readstrings = CacheUtil.getReadHistoryData()
        readstrings.add(fileid.toString())
        var article_str=readstrings.toJson()
        CacheUtil.setReadHistoryData(article_str)
    }
}
