package com.study.vascular.core.connect;

import android.bluetooth.BluetoothAdapter;

import com.study.vascular.R;

/**
 * Message for a watch that did not answer: with Bluetooth off that is the reason, otherwise the
 * watch service timed out.
 */
public final class BluetoothStateHelper {
    private BluetoothStateHelper() {
    }

    public static int getState() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return R.string.toast_bluetooth_off;
        }
        return ErrorStrings.getMessageRes();
    }
}
