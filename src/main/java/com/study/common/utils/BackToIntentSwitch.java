package com.study.common.utils;

/**
 * On while the app was opened from another app (the health app) that the user can go back to.
 */
public class BackToIntentSwitch {
    private static volatile boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        BackToIntentSwitch.enabled = enabled;
    }
}
