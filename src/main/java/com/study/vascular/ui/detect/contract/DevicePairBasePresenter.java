package com.study.vascular.ui.detect.contract;

import android.app.Activity;

import com.study.vascular.base.BasePresenter;

/**
 * Pairing: offer the last watch, else check the watch API and scan; connect the chosen watch.
 */
public abstract class DevicePairBasePresenter extends BasePresenter<DevicePairView> {
    public abstract void checkLastDevice(Activity activity);

    public abstract void checkBluetoothApi(Activity activity);

    public abstract void connectDevice(Activity activity);

    public abstract void startScan(long timeout);
}
