package com.study.vascular.utils;

/**
 * Process-wide flags: whether the main screen is up (the app is running) and whether a user is
 * signed in.
 */
public class AppState {
    private static volatile boolean active;
    private static volatile boolean loggedIn;

    public static void setActive(boolean active) {
        AppState.active = active;
    }

    public static boolean isAppRunning() {
        return active;
    }

    public static void setLoggedIn(boolean loggedIn) {
        AppState.loggedIn = loggedIn;
    }
}
