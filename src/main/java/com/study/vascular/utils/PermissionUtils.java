package com.study.vascular.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.study.common.utils.Utils;

/**
 * Storage permission checks; an instance is the permission step of an app-update check.
 */
public class PermissionUtils {
    public static final int REQUEST_STORAGE = 1001;
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public interface PermissionCallback {
        void resetCheckingDelayed();
    }

    private final Activity activity;
    private final boolean manual;
    private final String version;
    private final PermissionCallback callback;

    public PermissionUtils(Activity activity, boolean manual, String version, PermissionCallback callback) {
        this.activity = activity;
        this.manual = manual;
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
}
