package com.study.vascular.core.connect;

/**
 * What a bridge reports to its controller: connection changes, scan results and failures.
 */
public interface BridgeCallback extends ConnectCallback {
    @Override
    void onConnected(BltDevice device);

    void onDisconnected(BltDevice device);

    void onTargetFound(BltDevice device);

    void onScanFailed(int code, String message);

    void onOutConnScanResult(BltDevice device);
}
