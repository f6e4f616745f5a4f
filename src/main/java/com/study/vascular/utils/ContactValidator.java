package com.study.vascular.utils;

import java.util.regex.Pattern;

/** Checks of the contact a user leaves with feedback. */
public class ContactValidator {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }
}
