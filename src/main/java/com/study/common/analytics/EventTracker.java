package com.study.common.analytics;

import com.study.common.log.LogUtils;

/**
 * Records a user event id in the app log (no analytics service is configured).
 */
public class EventTracker {
    public static void track(String eventId) {
        LogUtils.i("EventTracker", "event " + eventId);
    }
}
