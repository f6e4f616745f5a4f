// Stand-in for Huawei WearEngine (com.huawei.wearengine), not served by any registry: see README "Stand-ins".
package com.huawei.wearengine.monitor;

public class MonitorData {
    private final int value;

    public MonitorData(int value) {
        this.value = value;
    }

    public int asInt() {
        return value;
    }
}
