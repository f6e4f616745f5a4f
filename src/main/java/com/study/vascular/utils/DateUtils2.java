package com.study.vascular.utils;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Birthdays and ages. */
public class DateUtils2 {
    private static final Pattern NUMBER = Pattern.compile("\\d+");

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
