package com.study.vascular.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;

import com.study.common.utils.HealthAppUtils;
import com.study.common.utils.Utils;

public class LocationUtils {
    /** Bluetooth is on and the health app that talks to the watch is installed. */
    public static final int STATE_READY = 2001;
    public static final int STATE_NO_HEALTH_APP = 2002;
    public static final int STATE_NO_BLUETOOTH = 2003;
    public static final int STATE_BLUETOOTH_OFF = 2000;

    public static boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) Utils.getApp().getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** Whether the watch can be reached from this phone, as one of the STATE_ codes. */
    public static int getState() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return STATE_NO_BLUETOOTH;
        }
        if (!AppLauncher.isPackageInstalled(Utils.getApp(), HealthAppUtils.HEALTH_PACKAGE)) {
            return STATE_NO_HEALTH_APP;
        }
        return adapter.isEnabled() ? STATE_READY : STATE_BLUETOOTH_OFF;
    }
}
