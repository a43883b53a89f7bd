/* Stand-in for the jeek calendar widgets: the week (Sunday to Saturday) of the selected date. */
package com.jeek.calendar.widget.calendar.week;

import android.content.Context;
import android.util.AttributeSet;

import com.jeek.calendar.widget.calendar.CalendarGridView;

import java.util.Calendar;

public class WeekCalendarView extends CalendarGridView {

    public WeekCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Calendar firstDay() {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(year, month, day);
        date.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - date.get(Calendar.DAY_OF_WEEK));
        return date;
    }

    @Override
    protected int rowCount() {
        return 1;
    }

    @Override
    protected boolean shows(Calendar date) {
        return true;
    }

    /** Shows the week of this date with it selected, without telling the listener. */
    public void onClickDate(int year, int month, int day) {
        selectDate(year, month, day, false);
    }
}
