// Stand-in for Huawei WearEngine (com.huawei.wearengine), not served by any registry: see README "Stand-ins".
package com.huawei.wearengine.sensor;

public interface SensorReadCallback {
    void onReadResult(int errorCode, DataResult dataResult);
}
