package com.study.vascular.utils;

import com.study.vascular.AppSettings;

/**
 * The research platform's addresses and ids, from the app's settings. APP_ID also names the one
 * platform instance (BridgeManager2/ResearchManager2) that all callers share.
 */
public class AppConfig {
    public static final String APP_ID = AppSettings.get("hiresearch.appId");
    public static final String PROJECT_ID = AppSettings.get("hiresearch.projectId");
    public static final String BASE_URL = AppSettings.get("hiresearch.baseUrl");
    /** Reason type sent with a request to quit the study. */
    public static final int QUIT_PROJECT_TYPE = 1;
}
