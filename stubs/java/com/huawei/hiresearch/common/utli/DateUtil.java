package com.huawei.hiresearch.common.utli;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): date helper.
 */
public final class DateUtil {
    private DateUtil() {
    }

    /** Now as yyyy-MM-dd HH:mm:ss in the device's zone. */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
