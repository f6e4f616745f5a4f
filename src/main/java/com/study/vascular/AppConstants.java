package com.study.vascular;

public class AppConstants {
    /** Folder of the app log under the app's root path (see LogUtils). */
    public static final String LOG_DIR = "xlogs";
}
