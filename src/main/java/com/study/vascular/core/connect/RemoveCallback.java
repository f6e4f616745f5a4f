/*
 * Result of a device removal; NoDeviceController reports code 0, state 0.
 */
package com.study.vascular.core.connect;

public interface RemoveCallback {
    void onResult(int code, int state);
}
