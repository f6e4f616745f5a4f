package com.study.vascular.core.connect;

/**
 * One vendor's way to reach a watch.
 */
public interface DeviceController {
    void setBltConnection(BltConnection connection);

    void checkAuth(AuthorizedCallback callback);

    void disconnect();

    void startScan(ScanCallback callback);

    void connect(BltDevice device, ConnectCallback callback);

    /**
     * Connects the given device if the phone already reaches it; with null, looks for any
     * connected watch.
     */
    void autoConnect(BltDevice device);

    void removeDevice(String deviceIdentify, RemoveCallback callback);
}
