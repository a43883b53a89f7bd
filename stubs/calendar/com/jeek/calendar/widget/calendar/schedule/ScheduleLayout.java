/*
 * Stand-in for the jeek calendar widgets: a vertical layout holding (anywhere among its
 * descendants) a MonthCalendarView, a WeekCalendarView and, as the last ScheduleRecyclerView, the
 * schedule list. It keeps the two calendars on the same date and shows the month until the list is
 * scrolled up, then only the week, until the list is back at its top.
 */
package com.jeek.calendar.widget.calendar.schedule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jeek.calendar.widget.calendar.CalendarUtils;
import com.jeek.calendar.widget.calendar.OnCalendarClickListener;
import com.jeek.calendar.widget.calendar.month.MonthCalendarView;
import com.jeek.calendar.widget.calendar.week.WeekCalendarView;

import java.util.List;

public class ScheduleLayout extends LinearLayout {
    private MonthCalendarView monthView;
    private WeekCalendarView weekView;
    private ScheduleRecyclerView scheduleList;
    private OnCalendarClickListener listener;
    private CalendarScrollTopListener scrollTopListener;
    private int year;
    private int month;
    private int day;

    public interface CalendarScrollTopListener {
        /** The list was scrolled up and the calendar folded to its week row. */
        void onCalendarScrollTop();
    }

    public ScheduleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        find(this);
        OnCalendarClickListener sync = new OnCalendarClickListener() {
            @Override
            public void onClickDate(int y, int m, int d) {
                year = y;
                month = m;
                day = d;
                monthView.selectDate(y, m, d, false);
                weekView.selectDate(y, m, d, false);
                if (listener != null) listener.onClickDate(y, m, d);
            }

            @Override
            public void onPageChange(int y, int m, int d) {
                if (listener != null) listener.onPageChange(y, m, d);
            }
        };
        monthView.setOnCalendarClickListener(sync);
        weekView.setOnCalendarClickListener(sync);
        weekView.setVisibility(GONE);
        scheduleList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && monthView.getVisibility() == VISIBLE) {
                    monthView.setVisibility(GONE);
                    weekView.setVisibility(VISIBLE);
                    if (scrollTopListener != null) scrollTopListener.onCalendarScrollTop();
                } else if (dy < 0 && !recyclerView.canScrollVertically(-1)) {
                    monthView.setVisibility(VISIBLE);
                    weekView.setVisibility(GONE);
                }
            }
        });
    }

    private void find(View view) {
        if (view instanceof MonthCalendarView && monthView == null) monthView = (MonthCalendarView) view;
        if (view instanceof WeekCalendarView && weekView == null) weekView = (WeekCalendarView) view;
        if (view instanceof ScheduleRecyclerView) scheduleList = (ScheduleRecyclerView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) find(group.getChildAt(i));
        }
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        this.listener = listener;
    }

    public void setCalendarScrollTopListener(CalendarScrollTopListener listener) {
        scrollTopListener = listener;
    }

    /** Selects this date (month 0-based) in both calendars and reports it as clicked. */
    public void initData(int year, int month, int day) {
        monthView.selectDate(year, month, day, true);
    }

    public ScheduleRecyclerView getSchedulerRecyclerView() {
        return scheduleList;
    }

    /** Adds a hint to each of these days of the selected month. */
    public void addTaskHints(List<Integer> days) {
        CalendarUtils.getInstance(getContext()).changeHintDayNum(year, month, days, 1);
        monthView.build();
        weekView.build();
    }

    /** Takes a hint away from each of these days of the selected month. */
    public void removeTaskHints(List<Integer> days) {
        CalendarUtils.getInstance(getContext()).changeHintDayNum(year, month, days, -1);
        monthView.build();
        weekView.build();
    }
}
