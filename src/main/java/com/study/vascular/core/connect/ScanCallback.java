/*
 * Progress of a scan: each device found, then finish, completion or failure.
 */
package com.study.vascular.core.connect;

public interface ScanCallback {
    void onDeviceFound(BltDevice device);

    void onScanFinished(String message);

    void onScanComplete();

    void onScanFailed(int code, String message);
}
