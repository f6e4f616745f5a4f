package com.study.vascular.utils;

public class TextCheckUtils {
    public static boolean isAllDigits(String text) {
        return text != null && text.matches("[0-9]+");
    }
}
