package com.lantavel.mfstudy.library_common.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Date parsing, clock-style durations and month ranges for the calendar.
 */
object DateUtils {

    /** Parses "yyyy-MM-dd", e.g. "2024-03-08"; throws ParseException for anything else. */
    @JvmStatic
    @Throws(ParseException::class)
    fun parseDate(text: String?): Date {
        // A new format on each call, because SimpleDateFormat is not thread-safe.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        // Non-lenient, so "2024-02-30" throws instead of rolling over to March.
        format.isLenient = false
        return format.parse(text ?: throw ParseException("null date", 0))
                ?: throw ParseException(text, 0)
    }

    /** Seconds as "mm:ss", or "HH:mm:ss" from one hour on: 75 gives "01:15", 3675 "01:01:15". */
    @JvmStatic
    fun formatClock(seconds: Long): String {
        // Negative input is clamped: -5 gives "00:00".
        val s = if (seconds < 0) 0 else seconds
        val h = s / 3600
        // Minutes are taken within the hour when hours show. In mm:ss form h is 0, so s / 60 stays
        // at 59 or below.
        return if (h > 0) String.format(Locale.US, "%02d:%02d:%02d", h, s % 3600 / 60, s % 60)
        else String.format(Locale.US, "%02d:%02d", s / 60, s % 60)
    }

    /** Seconds as "HH:mm:ss" with the hours always shown: 75 gives "00:01:15". */
    @JvmStatic
    fun formatDuration(seconds: Long): String {
        val s = if (seconds < 0) 0 else seconds
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60)
    }

    /** 00:00:00 on the first day of [month] (1-12) of [year]. */
    @JvmStatic
    fun getMonthStart(year: Int, month: Int): Date {
        val calendar = Calendar.getInstance()
        // clear() also drops milliseconds, so the start is exactly 00:00:00.000 in the default
        // time zone.
        calendar.clear()
        calendar.set(year, month - 1, 1, 0, 0, 0)
        return calendar.time
    }

    /** 23:59:59 on the last day of [month] (1-12) of [year]. */
    @JvmStatic
    fun getMonthEnd(year: Int, month: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.clear()
        // The day is set to 1 first so getActualMaximum is worked out for the target month.
        calendar.set(year, month - 1, 1, 23, 59, 59)
        // February 2024 gives day 29. Milliseconds are 0, so a time of 23:59:59.500 falls after
        // this end.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        return calendar.time
    }
}
