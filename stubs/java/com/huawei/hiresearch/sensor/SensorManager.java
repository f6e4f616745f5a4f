package com.huawei.hiresearch.sensor;

import android.content.Context;

import com.huawei.hiresearch.sensor.config.SensorConfig;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): entry of the sensor-data SDK; it keeps the context and settings it is started with.
 */
public final class SensorManager {
    private static Context context;
    private static SensorConfig config;

    private SensorManager() {
    }

    public static void init(Context context, SensorConfig config) {
        SensorManager.context = context.getApplicationContext();
        SensorManager.config = config;
    }
}
