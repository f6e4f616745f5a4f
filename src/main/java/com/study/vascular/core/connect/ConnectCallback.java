package com.study.vascular.core.connect;

/**
 * Result of one connect request. A failure carries the device and the error code; a success is
 * reported through onConnected.
 */
public interface ConnectCallback {
    void onConnectFailed(BltDevice device, int code);

    default void onConnected(BltDevice device) {
    }
}
