package com.study.vascular.core.connect;

/**
 * Controller for a product type no vendor bridge serves: it reaches no watch, so a connect fails
 * with 2002 (no such device) and a scan with 2000 (nothing bonded).
 */
public class NoDeviceController implements DeviceController {
    private static final NoDeviceController INSTANCE = new NoDeviceController();

    public static DeviceController getInstance() {
        return INSTANCE;
    }

    @Override
    public void setBltConnection(BltConnection connection) {
    }

    @Override
    public void checkAuth(AuthorizedCallback callback) {
        callback.onAuthorized();
    }

    @Override
    public void disconnect() {
    }

    @Override
    public void startScan(ScanCallback callback) {
        callback.onScanFailed(2000, null);
    }

    @Override
    public void connect(BltDevice device, ConnectCallback callback) {
        callback.onConnectFailed(device, 2002);
    }

    @Override
    public void autoConnect(BltDevice device) {
    }

    @Override
    public void removeDevice(String deviceIdentify, RemoveCallback callback) {
        if (callback != null) {
            callback.onResult(0, 0);
        }
    }
}
