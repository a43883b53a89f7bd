package com.draletor.app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtility {
    /** Today as a header label, e.g. "10月12日 星期一". */
    public String StringData() {
        return new SimpleDateFormat("M月d日 EEEE", Locale.CHINA).format(new Date());
    }
}
