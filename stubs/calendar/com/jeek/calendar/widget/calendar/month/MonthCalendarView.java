/* Stand-in for the jeek calendar widgets: the month of the selected date, turned a month at a time. */
package com.jeek.calendar.widget.calendar.month;

import android.content.Context;
import android.util.AttributeSet;

import com.jeek.calendar.widget.calendar.CalendarGridView;

import java.util.Calendar;

public class MonthCalendarView extends CalendarGridView {

    public MonthCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Calendar firstDay() {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(year, month, 1);
        date.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - date.get(Calendar.DAY_OF_WEEK));
        return date;
    }

    @Override
    protected int rowCount() {
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month, 1);
        int cells = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + first.getActualMaximum(Calendar.DAY_OF_MONTH);
        return (cells + 6) / 7;
    }

    @Override
    protected boolean shows(Calendar date) {
        return date.get(Calendar.YEAR) == year && date.get(Calendar.MONTH) == month;
    }

    /** Shows the previous month, selecting the same day in it (or its last day). */
    public void onClickLast() {
        turn(-1);
    }

    public void onClickNext() {
        turn(1);
    }

    private void turn(int months) {
        selectDate(year, month + months, day, false);
        if (listener != null) {
            listener.onPageChange(year, month, day);
            listener.onClickDate(year, month, day);
        }
    }
}
