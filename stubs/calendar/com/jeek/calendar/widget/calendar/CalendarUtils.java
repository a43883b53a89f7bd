/*
 * Stand-in for the jeek calendar widgets: the hint count of each day (month 0-based). The calendar
 * views mark a day whose count is above 0.
 */
package com.jeek.calendar.widget.calendar;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class CalendarUtils {
    private static CalendarUtils instance;
    private final Map<String, Integer> hints = new HashMap<>();

    public static synchronized CalendarUtils getInstance(Context context) {
        if (instance == null) instance = new CalendarUtils();
        return instance;
    }

    private static String key(int year, int month, int day) {
        return year + "-" + month + "-" + day;
    }

    /** Sets the day's hint count. */
    public void addHintDayNum(int year, int month, int day, int count) {
        hints.put(key(year, month, day), count);
    }

    public int getHintDayNum(int year, int month, int day) {
        Integer count = hints.get(key(year, month, day));
        return count == null ? 0 : count;
    }

    /** Adds delta to each day's count, not going below 0. */
    public void changeHintDayNum(int year, int month, Iterable<Integer> days, int delta) {
        for (int day : days) addHintDayNum(year, month, day, Math.max(0, getHintDayNum(year, month, day) + delta));
    }
}
