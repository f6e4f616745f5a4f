/*
 * Holds no state: the check, with its manual flag and permission callback, is passed straight to
 * the HiResearchUploader singleton.
 */
package com.study.vascular.upload;

import android.app.Activity;

import com.study.vascular.utils.PermissionUtils;

/** Checks the research platform for a newer app version. */
public class AppUpdateChecker {
    private static final AppUpdateChecker INSTANCE = new AppUpdateChecker();

    public static AppUpdateChecker getInstance() {
        return INSTANCE;
    }

    public void checkAppUpdate(Activity activity, boolean isManual, PermissionUtils.PermissionCallback callback) {
        HiResearchUploader.getInstance().checkAppUpdate(activity, isManual, callback);
    }
}
