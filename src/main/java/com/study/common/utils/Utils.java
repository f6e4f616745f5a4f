/*
 * Keeps the Application given to init for static callers; getApp is null until then.
 */
package com.study.common.utils;

import android.app.Application;

public class Utils {
    private static Application app;

    public static void init(Application application) {
        app = application;
    }

    public static Application getApp() {
        return app;
    }
}
