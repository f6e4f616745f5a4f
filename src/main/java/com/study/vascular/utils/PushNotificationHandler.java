package com.study.vascular.utils;

import android.app.Activity;
import android.content.Intent;

import com.study.common.log.LogUtils;

/**
 * A tapped push notification opens the main screen; nothing more is asked of it than to record
 * which notification brought the user there.
 */
public class PushNotificationHandler {
    public static void handleNotification(Activity activity, Intent intent) {
        LogUtils.i("PushNotificationHandler", "opened from notification " + intent.getData());
    }
}
