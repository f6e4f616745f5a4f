package com.huawei.hiresearch.common.utli;

import android.content.Context;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): screen density helper.
 */
public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
