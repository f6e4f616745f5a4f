/*
 * Callbacks through which pairing shows progress, found devices one at a time, the last watch,
 * Bluetooth or API problems, connect failures and messages.
 */
package com.study.vascular.ui.detect.contract;

import com.study.vascular.core.connect.BltDevice;

/**
 * The pairing screen as DevicePairPresenter drives it.
 */
public interface DevicePairView {
    void showToastMessage(String message);

    void showToast(int resId);

    void hideProgress();

    void showRetry();

    void showNoDeviceHint();

    void showBluetoothDisabled();

    void showConnectTimeout();

    void showConnectError(int code);

    void showLastDevice(String deviceName);

    void showHealthAppRequired();

    void showApiError(int code);

    void setApiAvailable(boolean available);

    void addDevice(BltDevice device);
}
