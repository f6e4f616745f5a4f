/*
 * Keeps two lists for the devices tab: bound watches copied from BltDeviceManager and supported
 * types from SupportDeviceProvider. Clicks arrive as list indexes, are bounds-checked and mapped
 * to entries. Connects go through DevicesManager, and failures are written back to the entry's
 * state. Connection events come back through updateDevice, which reloads the store and reapplies
 * the event's state.
 */
package com.study.vascular.ui.detect.presenter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import com.study.vascular.core.connect.BltDevice;
import com.study.vascular.core.connect.BltDeviceManager;
import com.study.vascular.core.connect.ConnectCallback;
import com.study.vascular.core.connect.DevicesManager;
import com.study.vascular.persistence.bean.DeviceType;
import com.study.vascular.persistence.devices.SupportDeviceProvider;
import com.study.vascular.ui.detect.contract.DeviceContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Devices tab. The bound watches come from BltDeviceManager; the list object handed to the view
 * is kept and refreshed in place, because the view's adapter holds it. The view shows the list
 * newest first, so a list index i is row size - 1 - i.
 */
public class DevicePresenterImpl extends DeviceContract.Presenter {
    private final List<BltDevice> devices = new ArrayList<>();
    private List<DeviceType> supportDevices = new ArrayList<>();
    private String selectedIdentify;

    @Override
    public void loadConnectedDevices() {
        devices.clear();
        devices.addAll(BltDeviceManager.getInstance().getDevices());
        if (view != null) {
            view.showConnectedDevices(devices);
        }
    }

    @Override
    public void loadSupportDevices() {
        supportDevices = SupportDeviceProvider.getSupportDevices();
        if (view != null) {
            view.showSupportDevices(supportDevices);
        }
    }

    @Override
    public void connect(int index, Activity activity) {
        // A detached view or an out-of-range index ends the call silently, before any state
        // changes.
        if (view == null || index < 0 || index >= devices.size()) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && !adapter.isEnabled()) {
            view.requestBluetoothEnable();
            return;
        }
        BltDevice device = devices.get(index);
        // With three devices, index 0 is row 2 and index 2 is row 0.
        int row = devices.size() - 1 - index;
        // The entry is set to 1 and its row redrawn before the connect starts, so the row shows
        // the attempt at once.
        device.setDeviceConnectState(1);
        view.onDeviceChanged(row);
        DevicesManager.getInstance().setDeviceType(device.getProductType());
        DevicesManager.getInstance().connect(device, new ConnectCallback() {
            @Override
            public void onConnectFailed(BltDevice failed, int code) {
                // On failure the entry drops to 3, and the row computed when connect was called is
                // redrawn before the error is handled.
                device.setDeviceConnectState(3);
                if (view != null) {
                    view.onDeviceChanged(row);
                    view.handleConnectError(code);
                }
            }
        });
    }

    @Override
    public void handleItemClick(int index) {
        if (view != null && index >= 0 && index < devices.size()) {
            view.onConnectedDeviceClick(devices.get(index));
        }
    }

    @Override
    public void selectIdentify(String identify) {
        selectedIdentify = identify;
    }

    @Override
    public void selectSupportDevice(int position) {
        if (view != null && position >= 0 && position < supportDevices.size()) {
            view.onSupportDeviceClick(supportDevices.get(position));
        }
    }

    /**
     * Reloads the bound watches (a removed one is gone from the store) and applies the state the
     * event carries to its entry.
     */
    @Override
    public void updateDevice(BltDevice device) {
        devices.clear();
        devices.addAll(BltDeviceManager.getInstance().getDevices());
        // Matching uses TextUtils.equals, so two null identifiers match. Every entry with the
        // identifier gets the event's state, and none does if the device is no longer stored.
        for (BltDevice item : devices) {
            if (TextUtils.equals(item.getDeviceIdentify(), device.getDeviceIdentify())) {
                item.setDeviceConnectState(device.getDeviceConnectState());
            }
        }
        if (view != null) {
            view.showConnectedDevices(devices);
        }
    }
}
