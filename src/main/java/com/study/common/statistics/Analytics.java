package com.study.common.statistics;

import android.os.Bundle;

import com.study.common.log.LogUtils;

/**
 * Records named events with their parameters in the app log (no analytics service is configured).
 */
public class Analytics {
    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public void onEvent(String event) {
        logEvent(event, null);
    }

    public void logEvent(String event, Bundle params) {
        LogUtils.i("Analytics", event + (params == null ? "" : " " + params));
    }
}
