package com.study.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

public class HealthAppUtils {
    public static final String HEALTH_PACKAGE = "com.huawei.health";

    /** Opens the app that sent the user here (the health app when the source is unknown). */
    public static void backToSourceApp(Activity activity) {
        String source = SportHealthInfo.getSource();
        String pkg = TextUtils.isEmpty(source) ? HEALTH_PACKAGE : source;
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }
}
