/*
 * Drives one bound watch's screen: it checks Bluetooth, marks the device and hands it to
 * DevicesManager to connect, and on removal drops it from both device managers. The released flag
 * keeps connect failures from reaching the view after release(); nothing here clears it.
 */
package com.study.vascular.ui.detect.presenter;

import android.bluetooth.BluetoothAdapter;

import com.study.vascular.core.connect.BltDevice;
import com.study.vascular.core.connect.BltDeviceManager;
import com.study.vascular.core.connect.ConnectCallback;
import com.study.vascular.core.connect.DevicesManager;
import com.study.vascular.helper.AccountManager;
import com.study.vascular.ui.detect.contract.DeviceDetailContract;
import com.study.vascular.utils.SpUtils;

/**
 * One bound watch: reconnects it through DevicesManager and removes it from the store. A connect
 * success arrives at the screen as a BltDevice event; failures come back here.
 */
public class DeviceDetailPresenter extends DeviceDetailContract.Presenter {
    private boolean released;

    @Override
    public void onDeviceConnected() {
        AccountManager.setState(2);
    }

    @Override
    public void reconnect(BltDevice device) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the hardware has no Bluetooth; the check is then skipped and the
        // connect still goes ahead.
        if (adapter != null && !adapter.isEnabled()) {
            view.onRequestBluetoothEnable();
            return;
        }
        device.setDeviceConnectState(1);
        view.onConnecting();
        // The product type is set on the shared DevicesManager before connect, as
        // DevicePresenterImpl also does.
        DevicesManager.getInstance().setDeviceType(device.getProductType());
        DevicesManager.getInstance().connect(device, new ConnectCallback() {
            @Override
            public void onConnectFailed(BltDevice failed, int code) {
                if (!released && view != null) {
                    view.onError(code);
                }
            }
        });
    }

    @Override
    public void removeDevice(BltDevice device) {
        DevicesManager.getInstance().removeDevice(device);
        BltDeviceManager.getInstance().removeDevice(device);
        // Only a device whose state is 2 at removal sets the account's connect state and the
        // stored "devcie_state" value to 3.
        if (device.getDeviceConnectState() == 2) {
            AccountManager.setConnectState(3);
            SpUtils.putInt("devcie_state", 3);
        }
    }

    @Override
    public void release() {
        released = true;
    }
}
