package com.study.vascular.core.connect;

import android.content.Context;

import com.huawei.wearengine.device.Device;

/**
 * The app's single entry to the watch: pick the controller for a product type, scan, connect,
 * reconnect and remove. DevicesManager implements it.
 */
public interface DeviceManager {
    void init(Context context);

    void setDeviceType(int deviceType);

    void checkAuth(AuthorizedCallback callback);

    void disconnect();

    void startScan(ScanCallback callback);

    void connect(BltDevice device, ConnectCallback connectCallback);

    void reconnect();

    void removeDevice(BltDevice device);

    void removeDevice(BltDevice device, RemoveCallback callback);

    Device getDevice();

    void setDevice(Device device);
}
