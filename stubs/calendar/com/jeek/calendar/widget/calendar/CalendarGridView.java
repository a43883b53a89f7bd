/*
 * Stand-in for the jeek calendar widgets: rows of seven day cells (Sunday first) around a selected
 * date. A cell is a TextView with the day number, tagged int[]{year, month, day}; tapping it selects
 * that date and tells the listener. Days with hints carry a dot.
 */
package com.jeek.calendar.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

public abstract class CalendarGridView extends LinearLayout {
    private static final int ACCENT = Color.parseColor("#F24957");
    protected int year;
    protected int month;
    protected int day;
    protected OnCalendarClickListener listener;

    public CalendarGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        Calendar today = Calendar.getInstance();
        year = today.get(Calendar.YEAR);
        month = today.get(Calendar.MONTH);
        day = today.get(Calendar.DAY_OF_MONTH);
        build();
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        this.listener = listener;
    }

    /** Selects the date and shows the rows around it; tells the listener when notify is set. */
    public void selectDate(int year, int month, int day, boolean notify) {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(year, month, 1);
        this.year = date.get(Calendar.YEAR);
        this.month = date.get(Calendar.MONTH);
        this.day = Math.max(1, Math.min(day, date.getActualMaximum(Calendar.DAY_OF_MONTH)));
        build();
        if (notify && listener != null) listener.onClickDate(this.year, this.month, this.day);
    }

    /** The first date shown, top left. */
    protected abstract Calendar firstDay();

    protected abstract int rowCount();

    /** Whether the date is shown and can be picked (the month view leaves other months blank). */
    protected abstract boolean shows(Calendar date);

    /** Redraws the cells, e.g. after the hints changed. */
    public void build() {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        CalendarUtils hints = CalendarUtils.getInstance(getContext());
        Calendar date = firstDay();
        for (int r = 0; r < rowCount(); r++) {
            LinearLayout row = new LinearLayout(getContext());
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, Math.round(44 * density)));
            for (int c = 0; c < 7; c++) {
                int y = date.get(Calendar.YEAR), m = date.get(Calendar.MONTH), d = date.get(Calendar.DAY_OF_MONTH);
                TextView cell = new TextView(getContext());
                cell.setGravity(Gravity.CENTER);
                row.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
                if (shows(date)) {
                    boolean selected = y == year && m == month && d == day;
                    cell.setText(String.valueOf(d));
                    cell.setTag(new int[]{y, m, d});
                    cell.setTextColor(selected ? Color.WHITE : Color.parseColor("#333333"));
                    if (selected) cell.setBackground(circle(ACCENT, Math.round(36 * density)));
                    int dot = Math.round(4 * density);
                    cell.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                            circle(hints.getHintDayNum(y, m, d) > 0 ? ACCENT : Color.TRANSPARENT, dot));
                    cell.setOnClickListener(v -> selectDate(y, m, d, true));
                }
                date.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    private static GradientDrawable circle(int color, int size) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        drawable.setSize(size, size);
        return drawable;
    }
}
