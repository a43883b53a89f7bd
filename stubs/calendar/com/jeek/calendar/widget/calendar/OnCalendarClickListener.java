/* Stand-in for the jeek calendar widgets: a date picked (month 0-based) or a month page turned. */
package com.jeek.calendar.widget.calendar;

public interface OnCalendarClickListener {
    void onClickDate(int year, int month, int day);

    void onPageChange(int year, int month, int day);
}
