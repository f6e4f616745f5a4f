/*
 * Calls with a callback parameter report through it. connect(String), requestAuth and
 * scanOutConnDevices take no callback and return nothing.
 */
package com.study.vascular.core.connect;

/**
 * The calls a controller makes on a vendor bridge.
 */
public interface BridgeApi {
    void checkAuth(AuthorizedCallback authorizedCallback);

    void requestAuth();

    void connect(String address);

    void connectDevice(BltDevice bltDevice, ConnectCallback connectCallback);

    void removeDevice(String deviceIdentify, RemoveCallback removeCallback);

    void scanOutConnDevices(BltDevice targetDevice);

    void scanDevices(ScanCallback scanCallback);
}
