package com.study.vascular.utils;

import android.os.StatFs;

import com.study.common.utils.Utils;

/** Whether the app's storage has room for more data. */
public class MemoryChecker {
    public static final long MIN_FREE_BYTES = 50L * 1024 * 1024;

    public static boolean hasEnoughMemory() {
        StatFs stat = new StatFs(Utils.getApp().getFilesDir().getPath());
        return stat.getAvailableBytes() >= MIN_FREE_BYTES;
    }
}
