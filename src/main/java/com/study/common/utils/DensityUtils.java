/*
 * Converts dp to whole pixels with the screen density, rounding to the nearest: 10 dp at density
 * 2.75 gives 28 px. The variants without a Context use Utils.getApp().
 */
package com.study.common.utils;

import android.content.Context;

public class DensityUtils {
    public static int dipToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dp2px(float dp) {
        return dipToPx(Utils.getApp(), dp);
    }

    public static int getScreenWidth() {
        return Utils.getApp().getResources().getDisplayMetrics().widthPixels;
    }
}
