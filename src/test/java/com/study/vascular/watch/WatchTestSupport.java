package com.study.vascular.watch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.wearengine.StandInWatch;
import com.study.vascular.core.connect.BltDevice;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

/** Shared steps of the watch tests. */
final class WatchTestSupport {
    private WatchTestSupport() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Bluetooth on, Huawei Health installed, room to store; the watch worn, not worn or disconnected. */
    static void phoneReady(String watchState) {
        System.setProperty("watch.state", watchState);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PackageInfo health = new PackageInfo();
        health.packageName = "com.huawei.health";
        health.applicationInfo = new ApplicationInfo();
        health.applicationInfo.packageName = health.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(health);
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100_000, 100_000, 100_000);
    }

    /** The stand-in watch as the bonded list reports it. */
    static BltDevice bondedWatch() {
        return BltDevice.createDevice(StandInWatch.device());
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
