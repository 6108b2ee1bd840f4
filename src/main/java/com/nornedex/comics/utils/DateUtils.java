/*
 * Formats times for display: same-day tests, today's date with its weekday, durations and relative
 * ages, all in the device's default time zone.
 */
package com.nornedex.comics.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and durations as the app shows them.
 */
public class DateUtils {

    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /** Whether both times, in ms, fall on the same calendar day here. */
    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        // The year is compared too, because the day of the year alone repeats every year.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /** Today as e.g. "10月12日 星期五". */
    public static String getTodayWithWeek() {
        Calendar today = Calendar.getInstance();
        return new SimpleDateFormat("M月d日", Locale.CHINA).format(today.getTime())
                + " " + WEEK_DAYS[today.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** A duration in ms as hours, minutes and seconds, e.g. 3725000 gives "01:02:05". */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        // Hours do not wrap at 24: 90061000 ms gives 90061 s, shown as 25:01:01.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** How long ago a time in ms was: 刚刚, N分钟前, N小时前, N天前, then the date. */
    public static String getTimeAgo(long time) {
        // Integer division rounds down, and a future time gives a negative count and so 刚刚. For
        // example, 90 minutes ago gives 90 / 60 = 1小时前, and 30 days or more falls through to the
        // date.
        long minutes = (System.currentTimeMillis() - time) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        } else if (minutes < 30 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }
}
