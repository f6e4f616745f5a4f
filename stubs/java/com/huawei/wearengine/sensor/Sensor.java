// Stand-in for Huawei WearEngine (com.huawei.wearengine), not served by any registry: see README "Stand-ins".
package com.huawei.wearengine.sensor;

public class Sensor {
    private final String name;
    private final int type;

    public Sensor(String name, int type) {
        this.name = name;
        this.type = type;
    }

    /** "ECG", "PPG" or "ACC". */
    public String getName() {
        return name;
    }

    /** 0 ECG, 1 PPG, 2 ACC. */
    public int getType() {
        return type;
    }
}
