/*
 * Opens URIs in another app with an ACTION_VIEW intent and launches installed apps by package
 * name, all as static helpers on a class that cannot be instantiated. Each URI opener first checks
 * that some activity can handle the intent, so a missing handler ends in a toast or a log line
 * rather than a thrown exception.
 */
package com.study.vascular.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Toast;

import com.study.common.log.LogUtils;
import com.study.vascular.R;

import java.util.ArrayList;
import java.util.List;

public class AppLauncher {
    private static String TAG = "AppLauncher";
    private AppLauncher() {
    }

    public static void openUrl(Context context, String url) {
        openUri(context, Uri.parse(url));
    }

    public static void openUri(Context context, Uri url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        // NEW_TASK lets the intent be started from a non-Activity context such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, context.getString(R.string.device_not_done), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Works like openUri except when nothing can handle the URI: then showHint picks between a
     * toast and a log entry, and nothing else changes.
     */
    public static void openUriWithFallback(Context context, Uri url, boolean showHint) {
        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            LogUtils.i(TAG, "尝试用其他应用打开");
            context.startActivity(intent);
        } else if (showHint) {
             Toast.makeText(context, context.getString(R.string.device_not_done), Toast.LENGTH_SHORT).show();
        } else {
            LogUtils.i(TAG, "nothing");
        }
    }

    public static void openHuaweiHealth(Context context) {
        launchPackage(context, "com.huawei.health");
    }

    public static void launchPackage(Context context, String packageName) {
        if (isPackageInstalled(context, packageName)) {
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
        } else {
            Toast.makeText(context, R.string.huawei_health_is_not_install, Toast.LENGTH_LONG).show();
            LogUtils.w(TAG, "not install huawei health");
        }
    }

    /**
     * Fetches every installed package with flags 0, so no extra detail is loaded, and then
     * searches their names linearly. A null package list counts as nothing installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        List<PackageInfo> list = context.getPackageManager().getInstalledPackages(0);
        List<String> pkgList = new ArrayList<>(0);
        if (list != null) {
            for (PackageInfo info : list) {
                pkgList.add(info.packageName);
            }
        }
        return pkgList.contains(packageName);
    }
}
