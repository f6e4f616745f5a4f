package com.study.vascular.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.study.common.utils.Utils;
import com.study.vascular.R;

public class NetworkUtils {
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager =
                (ConnectivityManager) Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showNoNetworkTip(Activity activity) {
        if (activity != null) {
            ToastUtils.showShortResToast(activity, R.string.common_no_network);
        }
    }

    /** True when offline, after telling the user so. */
    public static boolean isNetworkUnavailable(Activity activity) {
        if (isNetworkAvailable()) {
            return false;
        }
        showNoNetworkTip(activity);
        return true;
    }
}
