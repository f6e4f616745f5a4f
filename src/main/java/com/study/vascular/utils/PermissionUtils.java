package com.study.vascular.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.huawei.hiresearch.update.UpdateManager;
import com.study.common.utils.Utils;
import com.study.vascular.R;

import java.util.Arrays;
import java.util.List;

/**
 * Storage and location permissions and the province list; an instance answers an app-update
 * check: it offers a newer version for download and, unless the check runs by itself (true:
 * MainActivity at start; false: the Mine tab's tap), says that there is none or that the check
 * failed. Either way the caller's callback is told the check is over.
 */
public class PermissionUtils implements UpdateManager.UpdateVersionCheck {
    public static final int REQUEST_STORAGE = 1001;
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public interface PermissionCallback {
        void resetCheckingDelayed();
    }

    private final Activity activity;
    private final boolean automatic;
    private final String version;
    private final PermissionCallback callback;

    public PermissionUtils(Activity activity, boolean automatic, String version, PermissionCallback callback) {
        this.activity = activity;
        this.automatic = automatic;
        this.version = version;
        this.callback = callback;
    }

    public static boolean hasStoragePermission() {
        for (String permission : STORAGE) {
            if (ContextCompat.checkSelfPermission(Utils.getApp(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, STORAGE, REQUEST_STORAGE);
    }

    /** The permissions a location fix needs. */
    public static List<String> getPermissionList() {
        return Arrays.asList(LocationHelper.getPermissions());
    }

    /** The provinces a participant can live in, in display order. */
    public static List<String> getProvinces() {
        return Arrays.asList(Utils.getApp().getResources().getStringArray(R.array.common_provinces));
    }

    @Override
    public void onNewVersion(String newVersion, String url, String description) {
        finish();
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.common_update_title, newVersion))
                .setMessage(description)
                .setPositiveButton(R.string.common_update, (dialog, which) -> AppLauncher.openUrl(activity, url))
                .setNegativeButton(R.string.common_later, null)
                .show();
    }

    @Override
    public void onLatestVersion() {
        finish();
        if (!automatic) {
            ToastUtils.showShortToast(activity.getString(R.string.common_latest_version, version));
        }
    }

    @Override
    public void onCheckFailed(String message) {
        finish();
        if (!automatic) {
            ToastUtils.showShortResToast(activity, R.string.common_update_check_failed);
        }
    }

    private void finish() {
        if (callback != null) {
            callback.resetCheckingDelayed();
        }
    }
}
