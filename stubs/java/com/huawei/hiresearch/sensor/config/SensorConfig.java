package com.huawei.hiresearch.sensor.config;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): settings of the sensor-data SDK (the app uses the defaults).
 */
public class SensorConfig {
}
