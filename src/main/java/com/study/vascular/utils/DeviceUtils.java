package com.study.vascular.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtils {
    /** An id of this phone that apps may read (ANDROID_ID; the hardware serial is not readable). */
    public static String getSerialNumber(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
