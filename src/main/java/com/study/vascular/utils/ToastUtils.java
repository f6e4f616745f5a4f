/*
 * Shows short or long toasts from text or a string resource. The first three methods use the
 * application object from Utils.getApp and need no caller context; showShortResToast resolves the
 * string with the context it is given.
 */
package com.study.vascular.utils;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.study.common.utils.Utils;

public class ToastUtils {
    public ToastUtils() {
    }

    public static void showShortToast(String text) {
        Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(String text) {
        Toast.makeText(Utils.getApp(), text, Toast.LENGTH_LONG).show();
    }

    public static void showLongResToast(@StringRes int resId) {
        Toast.makeText(Utils.getApp(), resId, Toast.LENGTH_LONG).show();
    }

    public static void showShortResToast(Context context, int stringId) {
        Toast.makeText(context, context.getString(stringId), Toast.LENGTH_SHORT).show();
    }
}
