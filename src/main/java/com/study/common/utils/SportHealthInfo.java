package com.study.common.utils;

/**
 * Where the app was opened from when the health app sent the user here.
 */
public class SportHealthInfo {
    private static volatile String source;

    public static String getSource() {
        return source;
    }

    public static void setSource(String source) {
        SportHealthInfo.source = source;
    }

    /** Coming from the health app offers the way back to it. */
    public static void setFromSportHealth(boolean fromSportHealth) {
        BackToIntentSwitch.setEnabled(fromSportHealth);
    }
}
