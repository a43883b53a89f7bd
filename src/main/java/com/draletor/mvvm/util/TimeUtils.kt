package com.draletor.mvvm.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

object TimeUtils {

    private const val DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss"

    private const val MINUTE = 60 * 1000L
    private const val HOUR = 60 * MINUTE
    private const val DAY = 24 * HOUR

    /** The current time as epoch milliseconds (UTC), as text; the request timestamp. */
    fun getUTCTime(): String = System.currentTimeMillis().toString()

    /**
     * A server time "yyyy-MM-dd HH:mm:ss" for display: "刚刚", "N分钟前", "N小时前", "昨天 HH:mm",
     * "MM-dd HH:mm" within the year, else "yyyy-MM-dd". Text in another form is returned as it is.
     */
    fun format(time: String?): String {
        if (time.isNullOrEmpty()) return ""
        val date = try {
            SimpleDateFormat(DEFAULT_FORMAT, Locale.CHINA).parse(time) ?: return time
        } catch (e: ParseException) {
            return time
        }
        val diff = System.currentTimeMillis() - date.time
        val year = SimpleDateFormat("yyyy", Locale.CHINA)
        return when {
            diff < MINUTE -> "刚刚"
            diff < HOUR -> "${diff / MINUTE}分钟前"
            diff < DAY -> "${diff / HOUR}小时前"
            diff < 2 * DAY && SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).let { it.format(date) == it.format(System.currentTimeMillis() - DAY) } ->
                "昨天 " + SimpleDateFormat("HH:mm", Locale.CHINA).format(date)
            year.format(date) == year.format(System.currentTimeMillis()) -> SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date)
            else -> SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date)
        }
    }

    /** Whole days from [date] ("yyyy-MM-dd HH:mm:ss") until now; 0 when it cannot be read. */
    fun getDay(date: String): Long {
        val time = try {
            SimpleDateFormat(DEFAULT_FORMAT, Locale.CHINA).parse(date)?.time ?: return 0
        } catch (e: ParseException) {
            return 0
        }
        return (System.currentTimeMillis() - time) / DAY
    }

    /** Epoch milliseconds as text in [format]; an empty format means "yyyy-MM-dd HH:mm:ss". */
    fun timeStamp2Date(milliseconds: Long, format: String): String =
        SimpleDateFormat(format.ifEmpty { DEFAULT_FORMAT }, Locale.CHINA).format(milliseconds)

    /** Full-width characters to half-width ones; null gives "". */
    fun ToDBC(input: String?): String {
        if (input == null) return ""
        val c = input.toCharArray()
        for (i in c.indices) {
            if (c[i].code == 12288) c[i] = ' '
            else if (c[i].code in 65281..65374) c[i] = (c[i].code - 65248).toChar()
        }
        return String(c)
    }
}
