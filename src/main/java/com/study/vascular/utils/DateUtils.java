package com.study.vascular.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Dates in the phone's time zone, birthdays and ages; a day starts at local midnight. */
public class DateUtils {
    public static final long DAY = 24 * 60 * 60 * 1000L;
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(time);
    }

    /** The day shown above a day's statistics. */
    public static String formatTime(long time) {
        return format(time, "yyyy/MM/dd");
    }

    /** A short day label on a chart axis. */
    public static String formatDate(long time) {
        return format(time, "MM/dd");
    }

    public static String formatDateTime(long time) {
        return format(time, "yyyy-MM-dd HH:mm:ss");
    }

    public static String toDateString(long time) {
        return format(time, "yyyy-MM-dd");
    }

    /** The time the text stands for, or 0 when it does not fit the pattern. */
    public static long parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    private static Calendar dayStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** Local midnight that starts the day of the given time. */
    public static long getDayStart(long time) {
        return dayStart(time).getTimeInMillis();
    }

    /** The last millisecond of the day of the given time. */
    public static long getDayEnd(long time) {
        Calendar calendar = dayStart(time);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    public static long getMonthStart(long time) {
        Calendar calendar = dayStart(time);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    /** The last millisecond of the month of the given time. */
    public static long getMonthEnd(long time) {
        Calendar calendar = dayStart(getMonthStart(time));
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    /** Month of the year, 1 to 12. */
    public static int getMonth(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.MONTH) + 1;
    }

    public static int getDaysOfMonth(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Calendar days from the day of {@code start} to the day of {@code end}. */
    public static int getDaysBetween(long end, long start) {
        return (int) Math.round((getDayStart(end) - getDayStart(start)) / (double) DAY);
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Age in full years today from a birthday written as year, month and day in that order (any
     * separators, e.g. "1980-03-25" or "1980年3月25日"); -1 when the text holds no such date.
     */
    public static int calcAge(String birthday) {
        if (birthday == null) {
            return -1;
        }
        Matcher matcher = NUMBER.matcher(birthday);
        int[] ymd = new int[3];
        for (int i = 0; i < 3; i++) {
            if (!matcher.find()) {
                return -1;
            }
            ymd[i] = Integer.parseInt(matcher.group());
        }
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - ymd[0];
        int month = today.get(Calendar.MONTH) + 1;
        if (month < ymd[1] || (month == ymd[1] && today.get(Calendar.DAY_OF_MONTH) < ymd[2])) {
            age--;
        }
        return age;
    }
}
