package com.study.vascular.utils;

import java.util.regex.Pattern;

/** Mainland China mobile numbers: 11 digits starting with 1 and a second digit 3-9. */
public class PhoneChecker {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isPhoneNumber(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }

    /** A complete entry: as many digits as a mobile number has. */
    public static boolean isInputValid(String text) {
        return text != null && text.length() == 11 && TextCheckUtils.isAllDigits(text);
    }
}
