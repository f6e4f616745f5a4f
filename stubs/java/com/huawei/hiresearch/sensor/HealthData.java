package com.huawei.hiresearch.sensor;

import com.huawei.hiresearch.common.model.base.SensorData;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): one health or sport sample of the
 * phone's health data (a type such as heart_rate, sleep or step, its time in epoch ms, a value).
 */
public class HealthData extends SensorData {
    private final String type;
    private final long time;
    private final double value;

    public HealthData(String type, long time, double value) {
        this.type = type;
        this.time = time;
        this.value = value;
    }

    public long getTime() {
        return time;
    }
}
