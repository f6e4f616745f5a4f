/*
 * Formats millisecond times with a given pattern, in the default or a named time zone, and parses
 * a day string back to milliseconds. Locale.US keeps digits and names the same across device
 * locales.
 */
package com.study.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatUtil {
    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(time);
    }

    public static String formatTime(long time, String pattern, String timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // An unknown zone id falls back to GMT rather than failing.
        format.setTimeZone(TimeZone.getTimeZone(timeZone));
        return format.format(time);
    }

    /** "yyyy-MM-dd" to local midnight in ms; 0 when the text is not such a date. */
    public static long parse(String day) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
